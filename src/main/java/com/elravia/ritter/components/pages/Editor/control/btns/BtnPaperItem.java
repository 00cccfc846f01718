/*
 * Grid item that shows a paper preview image with its name. Its data is a string map in
 * $loopDataItem with keys "name", "preview" (asset path of the image) and "src" (asset path of the
 * paper file). onMeasure sizes each item so a whole number of columns fills the parent width, and
 * getSrcPath copies the paper asset to a cache file for the caller.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.store.StoreManagerDeviceSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BtnPaperItem extends ViewModel {

    public BtnPaperItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        ImageView imageView = findViewById(R.id.paper_preview);
        TextView textView = findViewById(R.id.paper_name);

        createReactor(new Reaction<HashMap<String, String>>() {
            @Override
            public void onChange(HashMap<String, String> value, HashMap<String, String> oldValue) {
                if(value == null) return;
                String paperName = value.get("name");
                String paperPreviewPath = value.get("preview");
                // If the preview asset cannot be opened, the IOException is ignored and the
                // previous image stays, but the name is still set.
                try (InputStream preview = getContext().getAssets().open(paperPreviewPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(preview);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {}
                textView.setText(paperName);

            }
        }).reactTo($loopDataItem);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // A zero width or a very large one (at least 9999), such as from an unbounded parent,
        // falls back to default measuring.
        if(parentWidth <= 0 || parentWidth >= 9999) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int paddingLen = (int)(12 * StoreManagerDeviceSize.density.get());
        final int textLen = (int)(22 * StoreManagerDeviceSize.density.get());
        final int contentWidth = 168;
        // The padding and label height scale with density, but the 168 px content width does not.
        // Example at density 2 and parent 1080: padding 24, text 44, 1080 / 192 = 5 columns, width
        // 216, height round(192 × 1.41 + 68) = 339.
        int cols = Math.round(parentWidth / (paddingLen + contentWidth));
        // At least one column is kept so the width division below never divides by zero.
        cols = Math.max(1, cols);
        int width = parentWidth / cols;
        float ratio = 1.41F;
        int rectHeight = Math.round((width - paddingLen) * ratio + paddingLen + textLen);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rectHeight, MeasureSpec.EXACTLY));
    }

    private State<HashMap<String, String>> $loopDataItem = createState();

    public String getSrcPath() {
        String assetFilePath = null;
        EnhancedFile enhancedFile = null;
        try {
            HashMap<String, String> paperMap = $loopDataItem.get();
            String src = paperMap.get("src");
            // Every call overwrites the same cache file "temp", so any path returned earlier now
            // points to the latest copied paper.
            enhancedFile = new EnhancedFile(getContext().getCacheDir(), "temp");
            enhancedFile.copyFrom(getContext().getAssets().open(src));
        } catch (Exception e) {}
        // If something throws before the file object exists, for example when the data map is
        // unset, null is returned. If the copy itself fails, the path is still returned with
        // whatever the file holds.
        if(enhancedFile != null) assetFilePath = enhancedFile.getAbsolutePath();
        return assetFilePath;
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_paper_item;
    }
}
