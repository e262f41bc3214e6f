package co.bririnix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.adapters.FaceBookAlbumAdapter;

/**
 * Lists the Facebook albums loaded into the session. A tapped album opens FaceBookImageActivity,
 * and the photo picked there goes back to the caller as "ImageUrl".
 */
public class FaceBookAlbumActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_album);

        // The adapter drops empty albums from the session list itself, so a list position is
        // also the index FaceBookImageActivity reads.
        ListView albums = (ListView) findViewById(R.id.fb_album_list);
        albums.setAdapter(new FaceBookAlbumAdapter(this, UserSession.getSession().fbAlbumList,
                getResources().getDisplayMetrics().widthPixels));
        albums.setOnItemClickListener(this);
        findViewById(R.id.fb_album_cancel).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FaceBookImageActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
