// Replacement for simplecropimage's CropImage screen: centre-crops the image to the asked aspect and writes it back in place.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extras: IMAGE_PATH (a Uri or a file path), ASPECT_X and ASPECT_Y (the image's own aspect when absent),
 * "isFacebook" (cancelling then answers RESULT_REQUERY_PHOTO, so another photo can be picked); SCALE has
 * no effect, the crop keeps the image's resolution.
 * Saving answers RESULT_OK with the image's Uri in IMAGE_PATH.
 */
public class CropImage extends Activity {
    /**
     * Decodes the image at IMAGE_PATH once in onCreate, shows it centre-cropped with Cancel and OK
     * buttons, and on OK overwrites that same Uri with a JPEG of the largest centred part that has
     * the asked aspect. The library's screen instead lets the user drag and resize a crop box.
     */
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    private static final int RESULT_REQUERY_PHOTO = 6;

    private Uri mImageUri;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object imagePath = getIntent().getExtras().get(IMAGE_PATH);
        mImageUri = imagePath instanceof Uri ? (Uri) imagePath : Uri.fromFile(new File((String) imagePath));
        try (InputStream in = getContentResolver().openInputStream(mImageUri)) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            mBitmap = null;
        }
        if (mBitmap == null) {
            Toast.makeText(this, "Cannot open " + mImageUri, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(mBitmap);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(getIntent().getBooleanExtra("isFacebook", false) ? RESULT_REQUERY_PHOTO : RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCropped();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Keeps the largest centred part of the image that has the asked aspect. */
    private void saveCropped() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int aspectX = getIntent().getIntExtra(ASPECT_X, width);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, height);
        int cropWidth = Math.min(width, height * aspectX / aspectY);
        int cropHeight = Math.min(height, width * aspectY / aspectX);
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        try (OutputStream out = getContentResolver().openOutputStream(mImageUri)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "Cannot save " + mImageUri, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, mImageUri));
        finish();
    }
}
