/*
 * Contract for a serializable source that refreshes cell data on instruction and reports its kind
 * and priority.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.io.Serializable;

public interface CellDataSource extends Serializable {

    void updateCells(MeasurementInstruction instruction);

    @Nullable
    MeasurementKind getType();

    int getPriority();

}
