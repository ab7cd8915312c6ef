/*
 * Specializes MakeDiyActivity for an image chosen by the user: the image at customImageURI is
 * decoded through the content resolver into a 720×720 bitmap and used as the background of the
 * editing area. A strip of colors recolors the text, and the chosen color's analysis name is
 * recorded. If the image cannot be read, a toast is shown and the activity finishes.
 */
package com.ixdetro.pictalk.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.adapt.HlvColorArrayAdapter;
import com.ixdetro.pictalk.cache.ImageDecoder;
import com.ixdetro.pictalk.model.ImageSize;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MakeDiyOfCustomActivity extends MakeDiyActivity {

    @Override
    protected void initData() {
        // Without a URI nothing is loaded and the activity stays open.
        if (customImageURI != null) {
            ContentResolver cr = this.getContentResolver();
            try {
                ImageDecoder imageDecoder = new ImageDecoder() {

                    @Override
                    public InputStream getStream() throws FileNotFoundException {
                        // Each call opens a new stream from the content resolver for the same URI.
                        return cr.openInputStream(MakeDiyOfCustomActivity.this.customImageURI);
                    }
                };
                // The 720×720 EXACTLY target matches the size the crop step asks for.
                bitmap = imageDecoder.decode(new ImageSize(720, 720), ImageDecoder.ImageScaleType.EXACTLY);
                loadData(bitmap);
            } catch (FileNotFoundException e) {
                Toast.makeText(context, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                finish();
            }
            catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(context, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    protected void loadData(Bitmap btm) {
        editLayout.setBackgroundDrawable(new BitmapDrawable(btm));
        // colors and colorsAna are indexed by the same position, so the two arrays must list the
        // colors in the same order.
        final int[] colors = context.getResources().getIntArray(R.array.hlv_color_vale);

        colorsAna = context.getResources().getStringArray(R.array.hlv_color_vale_ana);
        // The ints are boxed because the adapter takes an Integer array.
        Integer[] colorIntegers = new Integer[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colorIntegers[i] = colors[i];
        }

        HlvColorArrayAdapter colorAdapter = new HlvColorArrayAdapter(context, colorIntegers);
        hlvColor.setAdapter(colorAdapter);
        hlvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The color goes to the editor field, when there is one, and to every text view in
                // textViews; font[0] then holds the matching colorsAna name.
                if (editText != null) {
                    editText.setTextColor(colors[position]);
                }
                for (TextView v : textViews) {
                    v.setTextColor(colors[position]);
                }
                font[0] = "" + colorsAna[position];

            }
        });

        // Typeface and text size are set up only after the background and colors have been loaded.
        initTypeFace();
        updateTextSize(2);
    }

}
