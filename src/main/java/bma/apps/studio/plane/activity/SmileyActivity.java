/*
 * Flattens the eight category arrays into one grid: onCreate walks them in order and records a
 * {category, position} pair for each cell, so grid position p maps back both to its drawable and
 * to the result extras. With two stickers in each category, cell 5 is category index 2, position
 * 1, and is returned as "3" and 1. The back button finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package bma.apps.studio.plane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.utils.ResourceIds;

/**
 * Sticker picker over the eight sticker categories. A tap returns the category name "1" to "8"
 * as CATAGORY_NAME and the index in that category as SELECT_SMILEY_POSITION.
 */
public class SmileyActivity extends AppCompatActivity {

    /**
     * The order fixes the category numbers: the array at index i is returned under the name i + 1.
     */
    private final Integer[][] categories = {ResourceIds.smileyCategory1, ResourceIds.smileyCategory2,
            ResourceIds.smileyCategory3, ResourceIds.smileyCategory4, ResourceIds.smileyCategory5,
            ResourceIds.smileyCategory6, ResourceIds.smileyCategory7, ResourceIds.smileyCategory8};
    // {category index, position} of each grid cell, category by category
    private final List<int[]> cells = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        // Filled before the adapter is set, because getCount and getView read this list.
        for (int i = 0; i < categories.length; i++) {
            for (int j = 0; j < categories[i].length; j++) {
                cells.add(new int[]{i, j});
            }
        }
        GridView grid = (GridView) findViewById(R.id.grid_smiley);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cells.size();
            }

            @Override
            public Object getItem(int position) {
                return cells.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is the flat grid position, the same number onItemClick receives.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell can be cast safely, because this adapter creates no view other
                // than an ImageView.
                ImageView imageView = convertView == null ? new ImageView(SmileyActivity.this) : (ImageView) convertView;
                imageView.setImageResource(categories[cells.get(position)[0]][cells.get(position)[1]]);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The category name is one-based text, while the position is zero-based within
                // that category.
                intent.putExtra("CATAGORY_NAME", String.valueOf(cells.get(position)[0] + 1));
                intent.putExtra("SELECT_SMILEY_POSITION", cells.get(position)[1]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
