package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatix.quickstart.QMApplication;
import com.dralatix.quickstart.configuration.QMComponentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the titles of the configured components; a tap opens the component's main view.
 */
public class QMHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<QMComponentBase> components = new ArrayList<>(
                ((QMApplication) getApplication()).getQMQuickEvent().getQMComponentsByName().values());
        List<String> titles = new ArrayList<>();
        for (QMComponentBase component : components) {
            titles.add(component.getTitle());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = components.get(position).getMainViewIntent(this);
            if (intent != null) {
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
