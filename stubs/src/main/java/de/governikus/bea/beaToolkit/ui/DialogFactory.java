// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
// The toolkit's dialog is not rebuilt: an alert is written to standard error.
package de.governikus.bea.beaToolkit.ui;

import javafx.scene.control.Alert;

public final class DialogFactory {
    private static final DialogFactory INSTANCE = new DialogFactory();

    public static DialogFactory getInstance() {
        return INSTANCE;
    }

    public void popAlert(String title, String text, Alert.AlertType type) {
        System.err.println("[" + type + "] " + title + ": " + text);
    }
}
