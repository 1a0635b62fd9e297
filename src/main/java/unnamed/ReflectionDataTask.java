/*
 * Runs a reflection measurement and gives access to its stored rows. initialize creates a
 * ReflectionState with a timestamp and the measurement id. It then either reports a
 * missing-configuration status at once or starts a ReflectorRunner on the configured JSON with a
 * listener that receives the outcome. reportStatus writes an error JSON into that state and
 * signals completion, so result must already exist when it is called. queryReflection and
 * deleteRange work on the reflection table through the shared database.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.opensignal.reflection.ReflectionConfig;
import com.opensignal.reflection.ReflectorListener;
import com.opensignal.reflection.ReflectorRunner;
import com.opensignal.reflection.SystemServiceProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionDataTask extends BaseMeasurement implements MeasurementTask, Reportable {
    public ReflectionState result;

    @Override
    public void initialize(MeasurementInstruction instruction) {
        this.result = new ReflectionState();
        // A scheduled time of zero or less counts as unset; for example, 0 falls back to the
        // current wall-clock time.
        this.result.timestamp = instruction.scheduledTime <= 0 ? System.currentTimeMillis() : instruction.scheduledTime;
        this.result.measurementId = instruction.measurementId;
        Context context = AppContext.applicationContext;
        Map<MeasurementKind, String> kindNames = ConfigManager.kindNames;
        AppConfig appConfig = ConfigManager.Holder.INSTANCE.config;
        JSONObject reflectionJson = appConfig.reflectionConfig.json;
        // An empty configuration means reflection was never set up
        if (reflectionJson.toString().equalsIgnoreCase("{}")) {
            // No runner is started on this path, so this call is what finishes the task.
            reportStatus(ReflectorListener.ReflectionStatus.CONFIGURATION_NOT_PROVIDED);
        } else {
            // The listener gets this task, the config and the instruction, so the runner's results
            // flow back through it instead of through initialize.
            ReflectionResultListener listener = new ReflectionResultListener(this, appConfig, instruction);
            new ReflectorRunner(context, new SystemServiceProvider(context), listener).start(new ReflectionConfig(reflectionJson));
        }
    }

    public final void reportStatus(ReflectorListener.ReflectionStatus status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Data becomes a one-key object, for example {"ERROR":"CONFIGURATION_NOT_PROVIDED"};
            // if put throws, data stays unset but notifyFinished below still runs.
            jsonObject.put("ERROR", status.toString());
            this.result.data = jsonObject.toString();
        } catch (JSONException e) {
        }
        notifyFinished();
    }

    @Override
    @Nullable
    public MeasurementKind getType() {
        return MeasurementKind.REFLECTION;
    }

    @Override
    @Nullable
    public MeasurementProvider getResult() {
        return this.result;
    }

    @Override
    public String getName() {
        return "reflection";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void deleteRange(int startId, int endId) {
        DatabaseHolder.getInstance().getClass();
        SQLiteDatabase database = DatabaseHolder.database;
        // Both bounds are inclusive: startId 5 and endId 7 delete rows 5, 6 and 7.
        String sql = "delete from reflection where _id>=" + startId + " AND _id<=" + endId;
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
        // Vacuum has its own try, so it is attempted even when the delete failed.
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {
        }
    }

    @Override
    public Cursor queryReflection() {
        DatabaseHolder.getInstance().getClass();
        // Returns at most 1000 rows, lowest ids first.
        return DatabaseHolder.database.rawQuery("select * from reflection order by _id asc limit 1000", null);
    }

    @Override
    public DatabaseProvider getDbHelper() {
        return DatabaseHolder.getInstance();
    }
}
