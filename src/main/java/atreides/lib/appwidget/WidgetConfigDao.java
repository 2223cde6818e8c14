package atreides.lib.appwidget;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import unnamed.WidgetConfig;

@Dao
public interface WidgetConfigDao {
    @Query("SELECT * FROM WidgetConfig WHERE `key` = :key LIMIT 1")
    WidgetConfig findByKey(String key);

    @Query("DELETE FROM WidgetConfig WHERE `key` = :key")
    void deleteByKey(String key);

    @Update
    void update(WidgetConfig config);

    /**
     * Also saves an existing row: the key is the primary key, so the row is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WidgetConfig config);

    @Query("SELECT * FROM WidgetConfig")
    LiveData<List<WidgetConfig>> getAll();
}
