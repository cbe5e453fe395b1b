/*
 * Downloads a file of the given type through FileDownloadTask and, when the resulting file exists,
 * shows a long toast made of the save-to string and the file's absolute path. onPostExecute routes
 * the result through onSaved, which first runs the superclass post-execute step.
 */
package com.belvalin.adapters.imagebrowser;

import android.content.Context;
import android.widget.Toast;

import com.belvalin.R;
import com.videolibrary.task.FileDownloadTask;

import java.io.File;

public class SaveImageTask extends FileDownloadTask {


    public SaveImageTask(Context context, String url, int fileType) {
        super(context, url, fileType);
    }

    private void showSaveToast(File image)
    {
        // Without a context no toast is shown, though the file stays where it was saved.
        if(getContext() == null) return;
        String toast = getContext().getResources().getString(R.string.save_image_to) + image.getAbsolutePath();
        Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
    }

    protected void onSaved(File image)
    {
        super.onPostExecute(image);
        if(image != null && image.exists())
            showSaveToast(image);
    }

    @Override
    protected void onPostExecute(Object o) {
        onSaved((File) o);
    }
}
