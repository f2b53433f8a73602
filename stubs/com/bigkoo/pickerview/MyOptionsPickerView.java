// Stand-in for com.bigkoo.pickerview.MyOptionsPickerView (a wheel picker found only in forks of
// Android-PickerView; not served by any registry), written from its callers: the options are shown
// as a single-choice list in an AlertDialog; the submit button reports the chosen index.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class MyOptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Activity context;
    private ArrayList<String> options = new ArrayList<>();
    private String title;
    private String cancelText = "Cancel";
    private String submitText = "OK";
    private boolean cyclic;
    private int selected;
    private OnOptionsSelectListener listener;

    public MyOptionsPickerView(Activity context) {
        this.context = context;
    }

    public void setPicker(ArrayList<String> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelButtonText(String text) {
        cancelText = text;
    }

    public void setSubmitButtonText(String text) {
        submitText = text;
    }

    // a list does not wrap around; kept for the callers
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(options.toArray(new String[options.size()]), selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selected = which;
                            }
                        })
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null && selected >= 0 && selected < options.size()) {
                            listener.onOptionsSelect(selected, 0, 0);
                        }
                    }
                })
                .show();
    }
}
