/*
 * Translates a text into English for debugging and shows the result in a dialog. translate first
 * checks canTranslate, then splits the text with TextSplitter and translates each chunk from the
 * current app language on the AsyncTask thread pool. Only if every chunk produced non-empty output
 * does it join them and post showResultDialog to the main thread; otherwise it posts a failure
 * toast. The dialog renders the text as HTML and offers Close and Copy buttons.
 */
package com.belvalin.translate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotec.utils.ToastUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.DebugDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.net.ApiResult;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.List;

public class TranslationDialog {
    /**
     * Bound to the main looper, so the result and failure runnables touch views and toasts on the
     * UI thread wherever they are posted from.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void translate(final Context context, final String text) {
        if (!canTranslate(context)) {
            Log.e("", "#### 只有在debug模式以及印地语模式下才可以翻译~~");
            return;
        }

        ToastUtils.show(context, "translating...");

        // Split before the background task starts; the same list is used afterwards to check that
        // no chunk was lost.
        final List<String> chunks = TextSplitter.splitIntoChunks(text);

        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> translatedChunks = new ArrayList<String>();

                try {
                    for (String chunk : chunks) {
                        // The source language is looked up again for every chunk, and the target
                        // is always English.
                        String translation = TextTranslator.translateOrOriginal(chunk, Language.fromCode(LanguageManager.getInstance().getLanguage(context)), Language.ENGLISH);
                        if (!TextUtils.isEmpty(translation)) {
                            translatedChunks.add(translation);
                        }
                    }
                } catch (Exception e) {
                    // An exception here ends the loop early and leaves fewer results than chunks,
                    // which onPostExecute treats as a failure.
                    e.printStackTrace();
                }
                return translatedChunks;
            }

            @Override
            protected void onPostExecute(List<String> translatedChunks) {
                // The counts must match exactly: for 3 chunks where one came back empty, the 2
                // results trigger the failure toast instead of showing a partial result.
                if (translatedChunks.size() == chunks.size()) {
                    String translatedText = joinStrings(translatedChunks);
                    postResult(context, translatedText);
                } else {
                    notifyFailure(context, null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    private static boolean canTranslate(Context context) {
        boolean isEnglish = LanguageManager.getInstance().isEnglish(context);
        // Either flag enables translation, but the app language must also not be English; with
        // English selected the result is false whatever the flags are.
        boolean inDebugMode = BelvaLinSdk.enabled || DebugDialog.debugMode;
        return (!isEnglish) && inDebugMode;
    }

    private static String joinStrings(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            builder.append(string);
        }
        return builder.toString();
    }

    private static void notifyFailure(final Context context, final ApiResult error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, "translate failed : ");
            }
        });
    }

    private static void postResult(final Context context, final String text) {
        // Shown after a 100 ms delay on the main handler rather than directly from onPostExecute.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog(context, text);
            }
        }, 100);
    }

    private static void showResultDialog(final Context context, final String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.crash_log_dialog, null);
        TextView logTextView = (TextView) root.findViewById(R.id.crash_log_tv);
        // Html.fromHtml interprets the translation as markup, so any tags in it are rendered and
        // plain line breaks collapse.
        logTextView.setText(Html.fromHtml(text));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(root);
        builder.setTitle("Translation Result");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String msg;
                // Copies the raw text, not the rendered HTML, and reports an empty result instead
                // of writing it to the clipboard.
                if (TextUtils.isEmpty(text)) {
                    msg = "Nothing can be copied";
                } else {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(BelvaLinApp.getInstance().CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                    msg = "copied";
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
