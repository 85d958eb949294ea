// Stand-in for androidx.appcompat's AlertDialog (not on Maven Central): the framework AlertDialog, with a Builder
// that sets it up through the dialog's own setters and shows item lists in a ListView.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * This stub subclasses the framework AlertDialog, so framework casts and Robolectric's framework
 * dialog shadows work on it. Appcompat's own AlertDialog extends AppCompatDialog and is not a
 * framework AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private CharSequence[] items;
        private boolean[] checkedItems;
        private DialogInterface.OnClickListener itemsListener;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

        public Builder(Context context) {
            this(context, 0);
        }

        // A theme of 0 takes the context theme's alertDialogTheme.
        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        // A tap on an item reports its index and closes the dialog.
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        // A tap toggles the item, writes the new state into checkedItems (when given) and reports it.
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            int[] whichButton = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(whichButton[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            // When items are set, a view given to setView is dropped in this stub. Appcompat shows
            // the list in the content area and the custom view in its own panel.
            if (items != null) {
                dialog.setView(createList(dialog));
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private ListView createList(AlertDialog dialog) {
            ListView list = new ListView(dialog.getContext());
            // This stub picks multi-choice mode only by whether a listener was given. So
            // setMultiChoiceItems with a null listener yields a plain list that closes on a tap.
            // Appcompat keeps a checkbox list whenever setMultiChoiceItems was called.
            boolean multiChoice = multiChoiceListener != null;
            list.setAdapter(new ArrayAdapter<>(dialog.getContext(), multiChoice
                    ? android.R.layout.select_dialog_multichoice : android.R.layout.select_dialog_item,
                    android.R.id.text1, items));
            if (multiChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    boolean checked = list.isItemChecked(position);
                    if (checkedItems != null) {
                        checkedItems[position] = checked;
                    }
                    multiChoiceListener.onClick(dialog, position, checked);
                });
            } else {
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                });
            }
            return list;
        }
    }
}
