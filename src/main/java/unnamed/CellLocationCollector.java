/*
 * Collects the device's cell-tower readings and keeps them in CellState objects for callers.
 * updateCells builds one CellState for the default TelephonyManager and one for each manager the
 * telephony provider lists. applyCellInfo fills each of them from the CellInfo list that a
 * CellInfoFetcher returns. applyCellInfo first serializes every recognised cell to JSON, then
 * copies identity and signal values of registered LTE, CDMA, GSM and WCDMA cells into flat fields.
 * The per-manager states live in a static map that every instance shares. getCurrentCell and
 * getCellsByManager call onDataAccessed before returning.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CellLocationCollector extends BaseMeasurement implements MeasurementTask, Collector {

    /**
     * Static, so every collector instance shares it; updateCells clears and refills it, and
     * getCellsByManager returns this same map object.
     */
    @NonNull
    public static final Map<TelephonyManager, MeasurementProvider> cellsByManager;
    /**
     * Default manager, set by updateCells and used by getCurrentCell as the map key; transient, so
     * it is not serialized with the collector.
     */
    public transient TelephonyManager telephonyManager;
    /**
     * State for the default manager; null until updateCells runs, and null again after
     * deserialization because it is transient.
     */
    @Nullable
    public transient CellState cellState;

    static {
        cellsByManager = new HashMap<>();
    }

    /**
     * Fills cellState in two passes: every cell of a known type first becomes a per-technology
     * entry whose JSON goes into cellInfoJson, then registered cells set the flat per-technology
     * fields. An empty list leaves cellState untouched, so cellInfoJson and hasCellInfo keep their
     * earlier values. Newer getters sit behind SDK version checks.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = 17)
    public final void applyCellInfo(@NonNull List<CellInfo> cells, @NonNull CellState cellState) {
        if (!cells.isEmpty()) {
            FeatureFlags featureFlags = FeatureFlags.getInstance();
            JSONArray array = new JSONArray();
            if (!cells.isEmpty()) {
                array = new JSONArray();
                for (CellInfo info : cells) {
                    // Stays null for a cell type with no matching branch, or when the SDK is too
                    // old for that type, so such cells are left out of the JSON array.
                    CellInfoBase entry = null;

                    // WCDMA entries are taken only from API 18, NR and TD-SCDMA only from API 29;
                    // CDMA, GSM and LTE have no version guard here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma) {
                        entry = new WcdmaCellEntry((CellInfoWcdma) info, featureFlags);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                        entry = new NrCellEntry((CellInfoNr) info, featureFlags);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoTdscdma) {
                        entry = new TdscdmaCellEntry((CellInfoTdscdma) info, featureFlags);
                    } else if (info instanceof CellInfoCdma) {
                        entry = new CdmaCellEntry((CellInfoCdma) info, featureFlags);
                    } else if (info instanceof CellInfoGsm) {
                        entry = new GsmCellEntry((CellInfoGsm) info, featureFlags);
                    } else if (info instanceof CellInfoLte) {
                        entry = new LteCellEntry((CellInfoLte) info, featureFlags);
                    }

                    if (entry != null) {
                        array.put(entry.json);
                    }
                }
            }
            // For example, one LTE cell and one GSM cell give a two-element JSON array string,
            // while an unrecognised cell adds nothing.
            cellState.cellInfoJson = array.toString();

            // Both stay -1 unless API 24+ returns operator info for cellState.subscription; they
            // are passed to isOtherNetwork to decide which cells to skip.
            int subId = -1;
            int nwType = -1;
            FeatureFlags.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                OperatorInfo p = CollectorConfig.telephonyService.getOperatorInfo(AppContext.context, cellState.subscription);
                if (p != null) {
                    subId = p.subId;
                    nwType = p.networkType;
                }
            }

            // Every cell, registered or not, marks hasCellInfo.
            for (CellInfo info : cells) {
                cellState.hasCellInfo = true;
                // Only registered cells fill the flat fields; LTE, GSM and WCDMA cells that
                // isOtherNetwork flags are skipped as well.
                if (info instanceof CellInfoLte && info.isRegistered()) {
                    CellIdentityLte cellIdentity = ((CellInfoLte) info).getCellIdentity();
                    if (!cellState.isOtherNetwork(subId, nwType, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                        // Below API 24, a later registered cell of a technology already seen is
                        // skipped, so the first one wins. From API 24 each later cell overwrites
                        // the fields, so the last one wins.
                        if (cellState.hasLte) {
                            FeatureFlags.getInstance();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                continue;
                            }
                        }
                        cellState.hasLte = true;
                        cellState.lteCi = cellIdentity.getCi();
                        cellState.ltePci = cellIdentity.getPci();
                        cellState.lteTac = cellIdentity.getTac();
                        cellState.lteMnc = cellIdentity.getMnc();
                        cellState.lteMcc = cellIdentity.getMcc();
                        FeatureFlags.getInstance();
                        // EARFCN is read only from API 24; below that, the field keeps its earlier
                        // value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cellState.lteEarfcn = cellIdentity.getEarfcn();
                        }
                        CellSignalStrengthLte signalStrength = ((CellInfoLte) info).getCellSignalStrength();
                        cellState.lteAsuLevel = signalStrength.getAsuLevel();
                        cellState.lteDbm = signalStrength.getDbm();
                        cellState.lteLevel = signalStrength.getLevel();
                        cellState.lteTimingAdvance = signalStrength.getTimingAdvance();
                        FeatureFlags.getInstance();
                        // RSRQ and RSSNR are read from API 26, and the connection status from API
                        // 28.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            cellState.lteRsrq = signalStrength.getRsrq();
                            cellState.lteRssnr = signalStrength.getRssnr();
                        }
                        FeatureFlags.getInstance();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            cellState.lteConnectionStatus = info.getCellConnectionStatus();
                        }
                    }
                } else if (info instanceof CellInfoCdma && info.isRegistered()) {
                    // CDMA has no MCC/MNC, so it gets no isOtherNetwork check, only the same
                    // first-wins/last-wins rule.
                    if (cellState.hasCdma) {
                        FeatureFlags.getInstance();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            continue;
                        }
                    }
                    cellState.hasCdma = true;
                    CellIdentityCdma cellIdentity = ((CellInfoCdma) info).getCellIdentity();
                    cellState.cdmaBaseStationId = cellIdentity.getBasestationId();
                    cellState.cdmaSystemId = cellIdentity.getSystemId();
                    cellState.cdmaNetworkId = cellIdentity.getNetworkId();
                    cellState.cdmaLatitude = cellIdentity.getLatitude();
                    cellState.cdmaLongitude = cellIdentity.getLongitude();
                    CellSignalStrengthCdma signalStrength = ((CellInfoCdma) info).getCellSignalStrength();
                    cellState.cdmaAsuLevel = signalStrength.getAsuLevel();
                    cellState.cdmaDbm = signalStrength.getCdmaDbm();
                    cellState.cdmaEcio = signalStrength.getCdmaEcio();
                    cellState.cdmaLevel = signalStrength.getCdmaLevel();
                    cellState.evdoDbm = signalStrength.getEvdoDbm();
                    cellState.evdoEcio = signalStrength.getEvdoEcio();
                    cellState.evdoLevel = signalStrength.getEvdoLevel();
                    cellState.evdoSnr = signalStrength.getEvdoSnr();
                } else if (info instanceof CellInfoGsm && info.isRegistered()) {
                    CellIdentityGsm cellIdentity = ((CellInfoGsm) info).getCellIdentity();
                    if (!cellState.isOtherNetwork(subId, nwType, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                        if (cellState.hasGsm) {
                            FeatureFlags.getInstance();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                continue;
                            }
                        }
                        cellState.hasGsm = true;
                        cellState.gsmCid = cellIdentity.getCid();
                        cellState.gsmLac = cellIdentity.getLac();
                        cellState.gsmMcc = cellIdentity.getMcc();
                        cellState.gsmMnc = cellIdentity.getMnc();
                        FeatureFlags.getInstance();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cellState.gsmArfcn = cellIdentity.getArfcn();
                            cellState.gsmBsic = cellIdentity.getBsic();
                        }
                        CellSignalStrengthGsm signalStrength = ((CellInfoGsm) info).getCellSignalStrength();
                        cellState.gsmAsuLevel = signalStrength.getAsuLevel();
                        cellState.gsmDbm = signalStrength.getDbm();
                        cellState.gsmLevel = signalStrength.getLevel();
                    }
                } else {
                    FeatureFlags.getInstance();
                    // The guard is API 18 or later, the same as the WCDMA check in the JSON pass.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && info instanceof CellInfoWcdma && info.isRegistered()) {
                        CellIdentityWcdma cellIdentity = ((CellInfoWcdma) info).getCellIdentity();
                        if (!cellState.isOtherNetwork(subId, nwType, cellIdentity.getMcc(), cellIdentity.getMnc())) {
                            if (cellState.hasWcdma) {
                                FeatureFlags.getInstance();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    continue;
                                }
                            }
                            cellState.hasWcdma = true;
                            cellState.wcdmaCid = cellIdentity.getCid();
                            cellState.wcdmaLac = cellIdentity.getLac();
                            cellState.wcdmaMcc = cellIdentity.getMcc();
                            cellState.wcdmaMnc = cellIdentity.getMnc();
                            cellState.wcdmaPsc = cellIdentity.getPsc();
                            FeatureFlags.getInstance();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                cellState.wcdmaUarfcn = cellIdentity.getUarfcn();
                            }
                            CellSignalStrengthWcdma signalStrength = ((CellInfoWcdma) info).getCellSignalStrength();
                            cellState.wcdmaAsuLevel = signalStrength.getAsuLevel();
                            cellState.wcdmaDbm = signalStrength.getDbm();
                            cellState.wcdmaLevel = signalStrength.getLevel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all cell states. It clears the shared map, builds a fetcher and a logger, fills the
     * cellState field for the default manager, then puts one new CellState per listed manager into
     * the map. The default state enters the map only if the default manager also appears in the
     * provider's list. The map stays empty between the clear and the refill.
     */
    @SuppressLint("NewApi")
    @Override
    public void updateCells(MeasurementInstruction instruction) {
        cellsByManager.clear();
        Context context = AppContext.context;
        FeatureFlags units = FeatureFlags.getInstance();
        MeasurementConfig measurementConfig = MeasurementConfig.Holder.INSTANCE;
        // Each call creates a new single-thread executor and response queue and passes them to
        // CellInfoFetcher.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        ResponseQueue responseQueue = new ResponseQueue();
        Map<MeasurementKind, String> permissions = ConfigConstants.permissions;
        LocationConfig locationConfig = ConfigConstants.Holder.INSTANCE.locationConfig;

        CellInfoFetcher environmentLogger = new CellInfoFetcher(context, units, measurementConfig, executorService, responseQueue, locationConfig);
        // The cast requires the configured telephony service to be a TelephonyProvider; otherwise
        // it throws ClassCastException.
        TelephonyProvider telephonyProvider = (TelephonyProvider) CollectorConfig.telephonyService;
        telephonyManager = telephonyProvider.getTelephonyManager(context);
        FeatureFlags downloadPersistedConfig = FeatureFlags.getInstance();
        NetworkLogger networkLogIfPermitted = new NetworkLogger(context, measurementConfig, downloadPersistedConfig);
        cellState = new CellState(telephonyManager, networkLogIfPermitted);
        applyCellInfo(environmentLogger.getCellInfo(this.telephonyManager), cellState);
        List<TelephonyManager> telephonyManagers = telephonyProvider.getTelephonyManagers(context);
        // Iteration holds the wrapper's lock, as synchronizedList requires for manual iteration.
        telephonyManagers = Collections.synchronizedList(telephonyManagers);
        synchronized (telephonyManagers) {
            for (TelephonyManager tm : telephonyManagers) {
                // This local variable shadows the field, so the per-manager states never replace
                // the default one.
                CellState cellState = new CellState(tm, networkLogIfPermitted);
                applyCellInfo(environmentLogger.getCellInfo(tm), cellState);
                cellsByManager.put(tm, cellState);
            }
        }
    }

    /**
     * Returns the live shared map after onDataAccessed, so a later updateCells changes what the
     * caller holds.
     */
    @NonNull
    @Override
    public Map<TelephonyManager, MeasurementProvider> getCellsByManager() {
        onDataAccessed();
        return cellsByManager;
    }

    @NonNull
    @Override
    public MeasurementKind getType() {
        return MeasurementKind.CURRENT_CELL_LOC;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Returns the default manager's state. If the field is null but the shared map has entries,
     * for example after deserialization, it looks up the entry keyed by telephonyManager. That
     * lookup returns null when the key has no entry.
     */
    @Nullable
    @Override
    public MeasurementProvider getCurrentCell() {
        if (cellState == null && !cellsByManager.isEmpty()) {
            cellState = (CellState) cellsByManager.get(telephonyManager);
        }

        onDataAccessed();

        return cellState;
    }

}
