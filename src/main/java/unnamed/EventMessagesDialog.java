/*
 * Shows a list of event message strings in a rounded dialog as one text block, one message per
 * line, with a skip button that closes it. newInstance puts the list into the arguments, onCreate
 * reads it back, and onCreateView joins the messages and displays them.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class EventMessagesDialog extends CornerDialogFragment {

    /**
     * Dismisses only for the skip button id, ignoring any other view this listener is attached to.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.buttonSkipMsg) {
                dismiss();
            }
        }
    };

    private ArrayList<String> eventMessages;

    public static EventMessagesDialog newInstance(ArrayList<String> eventMessages) {

        final EventMessagesDialog dialog = new EventMessagesDialog();
        final Bundle args = new Bundle();

        args.putStringArrayList("event_messages", eventMessages);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RoundedWhiteBackgroundDialog);

        // Without arguments the list stays null, and the message view keeps whatever text the
        // layout defines.
        if (getArguments() != null) {

            eventMessages = getArguments().getStringArrayList("event_messages");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.event_dialog_layout, container, false);

        FoodPandaTextView eventMessage = (FoodPandaTextView) view.findViewById(R.id.eventMessage);

        // A null or empty list leaves the message view untouched.
        if (eventMessages != null && !eventMessages.isEmpty()) {

            String message = "";
            for (String eventMsg: eventMessages) {
                // A newline is added only once the text is non-empty, so ["A", "B"] becomes
                // "A\nB". An empty first message therefore produces no leading blank line.
                if (message.length() > 0) {
                    message += "\n";
                }
                message += eventMsg;
            }

            eventMessage.setText(message);
        }

        view.findViewById(R.id.buttonSkipMsg).setOnClickListener(skipListener);

        return view;
    }
}
