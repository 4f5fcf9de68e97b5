/*
 * Builds an alert dialog that shows a synopsis text from the fragment arguments and has one close
 * button. The layout is inflated and its text view bound through ButterKnife before the text is
 * set, so injection must come first. Both the close button and a cancel call the static
 * closeListener when one is set. That listener is shared by every instance.
 */
package fr.drarinex.everstreammovies.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class SynopsisDialogFragment extends DialogFragment {

    /**
     * Static, so one listener serves all instances; while it is null nobody is told of the close.
     */
    static SynopsisCloseListener closeListener;

    @InjectView(fr.drarinex.everstream.movies.R.id.synopsis)
    TextView synopsisText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(
                fr.drarinex.everstream.movies.R.layout.fragment_synopsis, null, false);
        ButterKnife.inject(this, view);
        // The fragment puts its own cancelable flag on the dialog, over the builder's one below:
        // only the close button ends it.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setCancelable(false).setPositiveButton(fr.drarinex.everstream.movies.R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (closeListener != null) {
                                    closeListener.onClose();
                                }
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                });

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; without a "text" key the layout keeps its own text.
        if (getArguments().containsKey("text")) {
            synopsisText.setText(getArguments().getString("text"));
        }

        return builder.create();
    }

    public interface SynopsisCloseListener {
        void onClose();
    }
}
