// Stand-in for com.flipboard.bottomsheet.commons.MenuSheetView (Flipboard bottomsheet): a titled list of
// a menu resource's items, for a BottomSheetLayout; a click on an item goes to the listener.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

public class MenuSheetView extends LinearLayout {
    /**
     * This stub has only LIST, while Flipboard's MenuType also has GRID.
     */
    public enum MenuType {
        LIST
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuBuilder menu;
    private final List<MenuItem> items = new ArrayList<>();
    private final ArrayAdapter<CharSequence> titles;

    /**
     * menuType is ignored here and a list is always built, whereas the library lays out a GRID
     * menu as a grid.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        setBackgroundColor(background.data);
        menu = new MenuBuilder(context);
        if (title != null) {
            TextView titleView = new TextView(context);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, padding, padding, 0);
            titleView.setText(title);
            addView(titleView);
        }
        titles = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(titles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onMenuItemClick(items.get(position));
            }
        });
        addView(list);
    }

    public void inflateMenu(int menuRes) {
        new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    /** Lists the menu's visible items as the menu now holds them. */
    public void updateMenu() {
        items.clear();
        titles.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
    }
}
