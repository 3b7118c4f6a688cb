/*
 * Lists the title of each component that can open a main view, and starts that component's intent
 * when its row is tapped. Titles and intents are added together in one loop, so a row's position
 * is also the index of its intent.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatix.quickstart.QMApplication;
import com.dralatix.quickstart.configuration.QMComponentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the titles of the configured components that have a main view; a tap opens it.
 */
public class QMHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Intent> intents = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Rows follow the iteration order of the map's values.
        for (QMComponentBase component : ((QMApplication) getApplication()).getQMQuickEvent().getQMComponentsByName().values()) {
            // A null intent means the component has no main view, so it is left out of both lists.
            Intent intent = component.getMainViewIntent(this);
            if (intent != null) {
                intents.add(intent);
                titles.add(component.getTitle());
            }
        }
        ListView listView = new ListView(this);
        // simple_list_item_1 shows each title as a single text row.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(intents.get(position));
            }
        });
        setContentView(listView);
    }
}
