package com.belvalin.statistics;

import com.belvalin.statistics.db.RenderKeyTable;
import com.belvalin.statistics.render.RenderItem;

/**
 * Access to the statistics tables: render_key keeps the impressions already reported.
 */
public class EventDbHelper {

    private final RenderKeyTable renderKeyTable = new RenderKeyTable();

    public RenderKeyTable getRenderKeyTable() {
        return renderKeyTable;
    }

    public void saveRenderItem(RenderItem renderItem) {
        renderKeyTable.insert(renderItem);
    }
}
