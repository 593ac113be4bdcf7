package com.zenromex.eyedoctortrainer;

import java.text.NumberFormat;

public class Eyesight {

    /**
     * The stored value is offset by 4. Both getters return diopters − 4.
     */
    private float diopters;

    Eyesight(float diopters) {
        this.diopters = diopters;
    }

    /**
     * Format the Diopters to 1 decimal place as per user locale.
     * 
     * @return String containing Diopters minus 4 with 1 decimal place.
     */
    public String formatDiopters() {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // This gives exactly one fraction digit with the locale separator. Example: stored 2.5
        // formats as "-1.5", or "-1,5" in some locales.
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        return nf.format(diopters - 4);
    }

    /**
     * Get Diopters minus 4.
     * 
     * @return float of Diopters minus 4.
     */
    public float getDiopters() {
        return diopters - 4;
    }

}
