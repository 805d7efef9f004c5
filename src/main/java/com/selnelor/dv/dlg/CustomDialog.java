/*
 * Builds dialogs through a chained Builder: each setter only stores a value and returns the
 * builder, and create() inflates the layout, fills in title, message, list and buttons from what
 * was stored, and returns a new dialog. The list and the two buttons are independent: a null
 * message, null entries or a null button text hides that part.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.alex.R;

/**
 * Dialog in the custom_dialog layout: a title, then a message or a single-choice list, then up to
 * two buttons. Picking a list item closes the dialog before the listener is told.
 */
public class CustomDialog extends Dialog {

    /**
     * The theme is passed straight to Dialog; the builder always uses R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        protected Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        protected CharSequence[] mEntries;
        private AdapterView.OnItemClickListener mItemListener;
        /**
         * Stays -1 unless setCurSelected is called, so by default no list row is checked.
         */
        private int mCurSelected = -1;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * A null text hides the positive button entirely; a null listener leaves it visible but
         * inert.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.mPositiveText = text;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.mNegativeText = text;
            this.mNegativeListener = listener;
            return this;
        }

        /**
         * Resolves the string resource at once, so the builder's context must be able to load it.
         */
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(text), listener);
        }

        /** The index of the list item shown as chosen; -1 for none. */
        public Builder setCurSelected(int position) {
            this.mCurSelected = position;
            return this;
        }

        /**
         * Passing null entries hides the list; the listener may be null, and the list then only
         * closes the dialog.
         */
        public Builder setEntres(CharSequence[] entries, AdapterView.OnItemClickListener listener) {
            this.mEntries = entries;
            this.mItemListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current builder state, so one builder can produce
         * several dialogs.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
            ((TextView) layout.findViewById(R.id.tvCustomDialogTitle)).setText(mTitle);
            TextView message = (TextView) layout.findViewById(R.id.tvCustomDialogMessage);
            message.setText(mMessage);
            // Only null hides the message; an empty string still leaves its view visible.
            message.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);

            ListView list = (ListView) layout.findViewById(R.id.lvCustomDialog);
            if (mEntries == null) {
                list.setVisibility(View.GONE);
            } else {
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
                        android.R.layout.simple_list_item_single_choice, mEntries));
                // An index outside the entries, for example 3 with three entries, is ignored
                // rather than failing.
                if (mCurSelected >= 0 && mCurSelected < mEntries.length) {
                    list.setItemChecked(mCurSelected, true);
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog closes first, so the listener runs with the dialog already
                        // dismissed and can open another one.
                        dialog.dismiss();
                        if (mItemListener != null) {
                            mItemListener.onItemClick(parent, view, position, id);
                        }
                    }
                });
            }
            button(dialog, (Button) layout.findViewById(R.id.btnCustomDialogPositive), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, (Button) layout.findViewById(R.id.btnCustomDialogNegative), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Unlike list rows, a button click does not dismiss the dialog; the listener gets the
         * dialog and the which code and must close it itself.
         */
        private static void button(final Dialog dialog, Button button, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
