/*
 * Inflates the main screen's layout once and looks up each view it needs by id, keeping them in
 * final fields so callers reach them without searching again. The private constructor does every
 * lookup from the inflated root, so inflate is the only way to get an instance. Nothing is
 * attached to a window here: the caller must still show root, for example as an activity's content
 * view. An id that the layout lacks would leave its field null rather than fail at once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvonor.app.R;

/** The views of the main screen (res/layout/main.xml). */
public final class MainBinding {
    public final View root;
    public final TextView statusText;
    public final EditText licenseInput;
    public final Button activateButton;
    public final TextView licenseMessage;
    public final Button clearLicenseButton;
    public final Button overlayStep;
    public final Button captureStep;
    public final Button accessibilityStep;
    public final Button batteryStep;
    public final Button autostartStep;
    public final Button vpnButton;
    public final Button captureButton;
    public final TextView sensitivityLabel;
    public final SeekBar sensitivityBar;

    /**
     * Runs each findViewById against this one root, so every field points into the same view tree.
     */
    private MainBinding(View root) {
        this.root = root;
        statusText = root.findViewById(R.id.statusText);
        licenseInput = root.findViewById(R.id.licenseInput);
        activateButton = root.findViewById(R.id.activateButton);
        licenseMessage = root.findViewById(R.id.licenseMessage);
        clearLicenseButton = root.findViewById(R.id.clearLicenseButton);
        overlayStep = root.findViewById(R.id.overlayStep);
        captureStep = root.findViewById(R.id.captureStep);
        accessibilityStep = root.findViewById(R.id.accessibilityStep);
        batteryStep = root.findViewById(R.id.batteryStep);
        autostartStep = root.findViewById(R.id.autostartStep);
        vpnButton = root.findViewById(R.id.vpnButton);
        captureButton = root.findViewById(R.id.captureButton);
        sensitivityLabel = root.findViewById(R.id.sensitivityLabel);
        sensitivityBar = root.findViewById(R.id.sensitivityBar);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // With no parent passed, the root's layout_ attributes are not applied until the caller
        // attaches root somewhere.
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }
}
