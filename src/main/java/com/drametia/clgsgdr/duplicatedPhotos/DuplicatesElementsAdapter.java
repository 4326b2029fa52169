/*
 * Shows a list of DuplicatesElement items as thumbnail rows with checkboxes. Each full bind starts
 * a background decode of the element's file, bounded to 100x100 and rotated by its EXIF
 * orientation. Tapping a thumbnail decodes the same file again, bounded to 2048x2048, and shows it
 * in a fullscreen dialog. Checking a box writes the state back into the element. A bind with
 * DuplicatesAdapter.SELECTION_CHANGED_PAYLOAD also resets the checkbox from the element.
 * setElements replaces the list contents and refreshes every row.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.utils.customUI.ScaledImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DuplicatesElementsAdapter extends RecyclerView.Adapter<DuplicatesElementsAdapter.DuplicatesElementsViewHolder> {
    private static final int THUMBNAIL_WIDTH = 100;
    private static final int THUMBNAIL_HEIGHT = 100;
    private static final int FULL_SIZED_IMAGE_WIDTH = 2048;
    private static final int FULL_SIZED_IMAGE_HEIGHT = 2048;

    static class Size{
        int width;
        int height;

        Size(int width, int height){
            this.width = width;
            this.height = height;
        }
    }

    static interface IAsyncImageLoader{
        void onExecutionComplete(Bitmap bitmap);
    }

    /**
     * Decodes one element's file off the main thread and hands the result to the listener on the
     * main thread in onPostExecute; the listener receives null if the file can't be decoded.
     */
    static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap>{
        private final IAsyncImageLoader listener;
        private final DuplicatesElement element;
        private final Size size;

        AsyncImageLoader(IAsyncImageLoader listener, DuplicatesElement element, Size size){
            this.listener = listener;
            this.element = element;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first decode only fills outWidth and outHeight without allocating pixels, so the
            // sample size can be worked out before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.element.path, options);
            options.inSampleSize = calculateInSampleSize(options, this.size.width, this.size.height);
            options.inJustDecodeBounds = false;

            // Rotation stays 0 when the EXIF read fails or the orientation is undefined or any
            // other value, such as a mirrored one, so the image is shown as stored.
            int rotation = 0;
            try {
                ExifInterface exif = new ExifInterface(this.element.path);
                switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (IOException e) {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
            Bitmap b = BitmapFactory.decodeFile(this.element.path, options);
            // The bitmap is rotated about its centre; for 90 and 270 degrees createBitmap returns
            // a new bitmap with width and height swapped.
            if(b != null && rotation != 0){
                Matrix m = new Matrix();
                m.postRotate(rotation, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
                return Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), m, true );
            }else{
                return b;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            listener.onExecutionComplete(bitmap);
        }

        /**
         * Returns a power of two that keeps the decoded image at least as large as requested in
         * both dimensions. For example, 4000x3000 with a 100x100 request gives halves of
         * 2000x1500; the loop goes 2, 4, 8, 16 and stops when 1500/16=93 drops below 100, so 16 is
         * returned and the decode is about 250x187. Images that already fit within the request get
         * 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            int inSampleSize = 1;
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2; final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
    }

    class DuplicatesElementsViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnailView;
        CheckBox checkerView;

        DuplicatesElementsViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.elementThumbnail);
            this.checkerView = itemView.findViewById(R.id.elementChecker);
        }
    }

    /**
     * The adapter owns this list; getElements returns it directly, so changes a caller makes
     * through it are not followed by any notify call.
     */
    private final List<DuplicatesElement> elements = new ArrayList<>();
    private final Context context;

    DuplicatesElementsAdapter(Context context){
        this.context = context;
    }

    /**
     * Copies the given items, so later changes to el do not reach the adapter.
     */
    void setElements(List<DuplicatesElement> el){
        this.elements.clear();
        this.elements.addAll(el);
        this.notifyDataSetChanged();
    }

    List<DuplicatesElement> getElements(){
        return this.elements;
    }

    @NonNull
    @Override
    public DuplicatesElementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DuplicatesElementsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicated_photos_element_view, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull DuplicatesElementsViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the old thumbnail so a reused row doesn't show the previous element's image while
        // its new load is running.
        holder.thumbnailView.setImageBitmap(null);
    }

    @Override
    public void onBindViewHolder(@NonNull DuplicatesElementsViewHolder holder, int position) {
        final DuplicatesElement el = this.elements.get(position);
        new AsyncImageLoader(bitmap -> {
            // The holder may show another element by the time the load completes
            if (holder.getAdapterPosition() == position)
                holder.thumbnailView.setImageBitmap(bitmap);
        }, el, new Size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT)).execute();
        // Each tap starts a separate full-size decode and opens a new dialog when it finishes, and
        // the bitmap it shows may be null.
        holder.thumbnailView.setOnClickListener(v -> {
            new AsyncImageLoader(bitmap -> {
                Dialog builder = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ScaledImageView iv = new ScaledImageView(this.context);

                iv.setLayoutParams(new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                iv.setImageBitmap(bitmap);
                builder.setContentView(iv);
                builder.show();
            }, el, new Size(FULL_SIZED_IMAGE_WIDTH, FULL_SIZED_IMAGE_HEIGHT)).execute();
        });
        // Detach the previous element's listener before updating the recycled checkbox
        holder.checkerView.setOnCheckedChangeListener(null);
        holder.checkerView.setChecked(el.isChecked());
        // Set after setChecked so that restoring the stored state does not write back into the
        // element.
        holder.checkerView.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            el.setChecked(isChecked);
        });
    }

    @Override
    public void onBindViewHolder(@NonNull DuplicatesElementsViewHolder holder, int position, @NonNull List<Object> payloads) {
        final DuplicatesElement el = elements.get(position);
        
        // This only resets the checkbox from the element; the rest of the row is left as it is.
        if(payloads.contains(DuplicatesAdapter.SELECTION_CHANGED_PAYLOAD)){
            holder.checkerView.setChecked(el.isChecked());
        }

        // The base implementation calls the two-argument onBindViewHolder, so every bind here also
        // performs the full bind, including a new thumbnail load.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return this.elements.size();
    }
}
