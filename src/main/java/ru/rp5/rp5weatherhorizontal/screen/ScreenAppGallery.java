package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.DisplayMetricsHolder;
import ru.rp5.rp5weatherhorizontal.model.GalleryResponse;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.MainScreenSpinner;

/**
 * Gallery of background previews for the current point; tapping one stores its full image for that
 * point.
 */
public class ScreenAppGallery extends AbstractActivity implements AdapterView.OnItemSelectedListener {

    private Context context;
    private boolean appCreated = false;
    private ArrayList<ImageView> photos = new ArrayList<>();
    private ImageAdapter imageAdapter;
    /**
     * Index of the highlighted photo, or -1 when none is; onClick checks it against photos before
     * use.
     */
    private int clicked = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        UI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout and reloads the images in place, because the activity handles this
        // change itself.
        UI();
    }

    public void onResume() {
        super.onResume();
        if (appCreated){
            UI();
        }
        appCreated = true;
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // Drops the prebuilt views; the next onResume fetches them again through UI().
        photos.clear();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a city changes the stored position, keeps the main screen spinner in step and
        // reloads the gallery for it.
        PreferenceUtil.getInstance(context).changeCityPosition(position);
        if (ScreenApp.mainScreenSpinner.get() != null) ScreenApp.mainScreenSpinner.get().updateSpinner();
        photos.clear();
        getImages();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void UI() {
        setContentView(R.layout.screen_app_gallery);
        getImages();
        View backButton = findViewById(R.id.header_form);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout citiesBlock = findViewById(R.id.citiesBlock);
        final MainScreenSpinner sp = findViewById(R.id.cities);
        sp.setOnItemSelectedListener(this);
        sp.updateSpinner();
        sp.setDropDownWidth(DisplayMetricsHolder.getDisplayMetrics(this).widthInPx - (int) Helper.convertDpToPixel(32, context));
        citiesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted so the click runs after the current event finishes.
                sp.post(() -> sp.performClick());
            }
        });

        final TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.gallery_title);
    }

    private void getImages(){
        // A new adapter over the shared photos list; it is attached to the grid only once the
        // response arrives.
        imageAdapter = new ImageAdapter(context);

        new Client<>(context, GalleryResponse.class, new ResponseListener<GalleryResponse>() {
            @Override
            public void onDataReceived(GalleryResponse galleryResponse) {
                photos.clear();
                int imageWidth = (int) Helper.convertDpToPixel(65, context);
                int cellWidth = (int) Helper.convertDpToPixel(78, context);
                int cellHeight = (int) Helper.convertDpToPixel(128, context);
                int index = 0;
                String checkedUrl = PreferenceUtil.getInstance(context).getBackgroundByPointId(ScreenApp.POINT_ID);
                Helper.l("checked " + ScreenApp.POINT_ID);
                Helper.l("checked " + checkedUrl);
                // Previews and day images are matched by index: preview i gets day(i) as its tag,
                // so the day list must be at least as long as the preview list.
                for (String url: galleryResponse.getResponseObject().getGallery().getPreview()) {
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Cells are 78dp by 128dp, while the bitmap is resized to 65dp wide with its
                    // height kept in ratio.
                    image.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
                    image.setTag(galleryResponse.getResponseObject().getGallery().getDay().get(index));
                    // Marks the image already saved for this point; a match also sets clicked.
                    if (checkedUrl.equals(galleryResponse.getResponseObject().getGallery().getDay().get(index))){
                        image.setBackground(getResources().getDrawable(R.drawable.style_button_border));
                        clicked = index;
                    }else {
                        image.setBackground(getResources().getDrawable(R.drawable.style_button_border_none));
                    }
                    Picasso.get()
                            .load(url)
                            .resize(imageWidth, 0)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(image, new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError(Exception e) { }
                    });
                    photos.add(image);
                    index++;
                }

                Helper.l("--" + index);

                final GridView gridview = findViewById(R.id.gallery);
                gridview.setAdapter(imageAdapter);
            }

            @Override
            public void errorListener() {

            }
        });

    }

    /**
     * Hands out the ImageViews prebuilt in onDataReceived rather than inflating or recycling
     * views; convertView is not used.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return photos.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        // returns the prebuilt ImageView for the position and attaches its selection handler
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            imageView = photos.get(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceUtil pref = PreferenceUtil.getInstance(context);
                    pref.setBackgroundToPointId(ScreenApp.POINT_ID, view.getTag() + "");
                    Helper.l("POST " + ScreenApp.POINT_ID );
                    // The range check covers a stale index left over after the list was cleared
                    // and rebuilt.
                    if (clicked != -1 && clicked < photos.size() && photos.get(clicked) != null){
                        photos.get(clicked).setBackground(getResources().getDrawable(R.drawable.style_button_border_none));
                    }
                    imageView.setBackground(getResources().getDrawable(R.drawable.style_button_border));

                    clicked = position;

                }
            });
            return photos.get(position);
        }
    }
}
