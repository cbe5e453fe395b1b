/*
 * Asks the user to confirm a delete: cancel just closes the dialog, while delete closes it and
 * then calls the listener's onConfirm if one was given.
 */
package com.brivotec.comment.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivotec.comment.R;

public class DeleteDialog extends Dialog {
  private OnDeleteListener listener;
  private TextView deleteButton, cancelButton;

  /**
   * The layout is set here so the buttons already exist when onCreate looks them up.
   */
  public DeleteDialog(Context context, OnDeleteListener onDeleteListener) {
    super(context, R.style.delete_dialog_style);
    setContentView(R.layout.delete_dialog_layout);
    listener = onDeleteListener;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    deleteButton = (TextView) findViewById(R.id.btn_delete);
    cancelButton = (TextView) findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
      }
    });
    // Dismissal comes before onConfirm, so the callback runs with the dialog already closed; with
    // a null listener the button only closes it.
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
        if (listener != null) {
          listener.onConfirm();
        }
      }
    });
  }

  public interface OnDeleteListener {
    void onConfirm();
  }
}
