/*
 * Extends the builder so the checked list row can be named by its text: create() looks that text
 * up among the entries, turns it into an index and then leaves all building to CustomDialog.
 */
package com.selnelor.dv.dlg;

import android.content.Context;

import java.util.Arrays;

/**
 * CustomDialog whose list marks the chosen item by its text instead of its index.
 */
public class CustomDialogStr extends CustomDialog {

    public CustomDialogStr(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {
        private String mCurValue;

        public Builder(Context context) {
            super(context);
        }

        public Builder setCurSelected(String value) {
            this.mCurValue = value;
            return this;
        }

        @Override
        public CustomDialog create() {
            if (mEntries != null) {
                // indexOf compares with equals, so text that matches no entry, or null, gives -1
                // and leaves every row unchecked.
                setCurSelected(Arrays.asList(mEntries).indexOf(mCurValue));
            }
            return super.create();
        }
    }
}
