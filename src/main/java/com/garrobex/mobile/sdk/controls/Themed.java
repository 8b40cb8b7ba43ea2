/*
 * Lets a component take main and accent colors as packed ARGB ints.
 */
package com.garrobex.mobile.sdk.controls;

import android.support.annotation.ColorInt;

public interface Themed {

    void setMainColor(@ColorInt int mainColor);
    void setAccentColor(@ColorInt int accentColor);
}
