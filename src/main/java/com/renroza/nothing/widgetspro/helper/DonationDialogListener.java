package com.renroza.nothing.widgetspro.helper;

/** Shows the donation dialog (MainActivity forwards it to the settings screen's billing dialog). */
public interface DonationDialogListener {
    /**
     * Takes nothing and returns nothing; the implementer decides where the dialog appears.
     */
    void showDonationDialog();
}
