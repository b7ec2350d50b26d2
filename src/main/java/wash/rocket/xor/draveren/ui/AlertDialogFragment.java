/*
 * Shows a confirmation dialog and reports the user's choice back to a target fragment as an
 * activity result. Both newInstance methods pack the title resource id, the message, an id and any
 * button labels into the arguments Bundle. They also register the target with that id as its
 * request code. onCreateDialog reads those arguments back and fills in default labels when none
 * were given. Each button then calls the target's onActivityResult with RESULT_OK or
 * RESULT_CANCELED and dismisses the dialog.
 */
package wash.rocket.xor.draveren.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import me.rocketsoft.draveren.individual.base.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * This overload stores no button labels, so in onCreateDialog getString returns null for them
     * and the default texts are used.
     */
    public static AlertDialogFragment newInstance(int title, String message, int id, Fragment targetFragment) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("id", id);
        args.putString("message", message);
        frag.setArguments(args);
        // The id serves as the request code, and the click handlers read it back through
        // getTargetRequestCode, so the target can tell which dialog answered.
        frag.setTargetFragment(targetFragment, id);
        return frag;
    }

    public static AlertDialogFragment newInstance(int title, String message,
                                                  String buttonOk, String buttonCancel,
                                                  int id, Fragment targetFragment) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("id", id);
        args.putString("message", message);
        args.putString("buttonOk", buttonOk);
        args.putString("buttonCancel", buttonCancel);
        frag.setArguments(args);
        frag.setTargetFragment(targetFragment, id);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // title is a string resource id, which is why it goes to setTitle as an int rather than as
        // text.
        int title = getArguments().getInt("title");
        String message = getArguments().getString("message");
        final int id = getArguments().getInt("id");
        final String buttonOk = getArguments().getString("buttonOk");
        final String buttonCancel = getArguments().getString("buttonCancel");
        // TextUtils.isEmpty treats null and "" alike, so a missing label and an empty one both
        // fall back to the R.string.yeas and R.string.cancel texts.
        String okLabel = TextUtils.isEmpty(buttonOk) ? getActivity().getString(R.string.yeas) : buttonOk;
        String cancelLabel = TextUtils.isEmpty(buttonCancel) ? getActivity().getString(R.string.cancel) : buttonCancel;
        return new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setIcon(R.drawable.ic_action_info_outline_blue)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okLabel, (dialog, whichButton) -> {
                    // The target fragment is looked up at click time, so one must have been set
                    // through newInstance before the user presses a button.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    dismiss();
                }).setNegativeButton(cancelLabel, (dialog, which) -> {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    dismiss();
                })
                .create();
    }
}
