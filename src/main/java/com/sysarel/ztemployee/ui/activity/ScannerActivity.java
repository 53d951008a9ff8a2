/*
 * Hosts a QR scanner whose handling depends on the "type" intent extra: repair, visitor, patrol
 * and home scans each route the decoded text differently. onCreate reads the extras, sets the
 * toolbar, registers one observer per ScannerViewModel result stream, then checks camera
 * permission; the capture fragment is attached only once the permission is held. The analyze
 * callback strips the one-character prefix, stores the rest in code and starts a view-model query.
 * The matching observer then opens the next screen and finishes, or falls back to an offline
 * lookup or a dialog. The code and property fields are shared between the callback and the
 * observers.
 */
package com.sysarel.ztemployee.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import com.luck.picture.lib.tools.ToastUtils;
import com.sysarel.zhongtian.base.BaseActivity;
import com.sysarel.zhongtian.dialog.AlertDialog;
import com.sysarel.zhongtian.helper.Constants;
import com.sysarel.zhongtian.widget.SimpleToolbar;
import com.sysarel.ztemployee.R;
import com.sysarel.ztemployee.entity.PatrolInfoEntity;
import com.sysarel.ztemployee.entity.PropertyEntity;
import com.sysarel.ztemployee.ui.device.DeviceInfoActivityV2;
import com.sysarel.ztemployee.ui.device.PositionInfoActivity;
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity;
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity;
import com.sysarel.ztemployee.ui.viewmodel.ScannerViewModel;
import com.sysarel.ztemployee.ui.visitor.VisitorHistoryActivity;
import com.sysarel.ztemployee.ui.visitor.VisitorVerifyActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

import org.jetbrains.anko.ToastsKt;

public class ScannerActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    /**
     * Values compared against the "type" extra; types 3 and 4 take the generic-title branch of
     * onCreate and match no branch of the analyze callback.
     */
    public static final int SCANNER_TYPE_HOME = 7;
    public static final int SCANNER_TYPE_INVITE = 3;
    public static final int SCANNER_TYPE_PATROL = 6;
    public static final int SCANNER_TYPE_PAYMENT = 4;
    public static final int SCANNER_TYPE_REPAIR = 2;
    public static final int SCANNER_TYPE_VISITOR = 5;
    private CaptureFragment captureFragment;
    /**
     * Payload of the last scan without its prefix; set before each repair, device or check-in
     * query so the offline fallbacks and the check-in screen can reuse it.
     */
    private String code;
    /**
     * Forwarded unchanged to RepairDeviceActivity as the "isTask" extra.
     */
    private boolean isTask = false;
    /**
     * Filled from the "property" extra only for types other than repair and patrol; the device
     * query reads its id and the visitor history screen receives it.
     */
    private PropertyEntity property;
    private int scannerType;
    private ScannerViewModel scannerViewModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.camera;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SimpleToolbar simpleToolbar = findViewById(R.id.toolbar);
        TextView textView = findViewById(R.id.tv_option);
        this.scannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);
        // A missing "type" extra gives 0, which takes the generic scanner title but matches no
        // scan branch.
        this.scannerType = getIntent().getIntExtra("type", 0);
        this.isTask = getIntent().getBooleanExtra("isTask", false);
        if (this.scannerType == SCANNER_TYPE_REPAIR) {
            simpleToolbar.setText(R.string.device_repair);
        } else if (this.scannerType != SCANNER_TYPE_VISITOR) {
            // Neither repair nor visitor: patrol gets its own title and no property, while every
            // other type, home included, keeps property for the device query.
            if (this.scannerType != SCANNER_TYPE_PATROL) {
                this.property = getIntent().getParcelableExtra("property");
                simpleToolbar.setText(R.string.scanner);
            } else {
                simpleToolbar.setText("任务执行");
            }
        } else {
            // Visitor type: the option text becomes a link to the visitor history screen, which
            // replaces this activity.
            this.property = getIntent().getParcelableExtra("property");
            simpleToolbar.setText(R.string.visitor_pass);
            textView.setText("历史");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ScannerActivity.this.startActivity(new Intent(ScannerActivity.this, VisitorHistoryActivity.class).putExtra("property", ScannerActivity.this.property));
                    ScannerActivity.this.finish();
                }
            });
        }
        simpleToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ScannerActivity.this.finish();
            }
        });
        checkPermission();
        // Online repair lookup: on RESPONSE_OK the server data goes to RepairDeviceActivity along
        // with property and isTask; any other status retries offline with the stored code.
        this.scannerViewModel.getRepairScannerModel().observe(this, httpResult -> {
            dismissLoading();
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                startActivity(new Intent(this, RepairDeviceActivity.class).putExtra("isTask", isTask).putExtra("property", (PropertyEntity) getIntent().getParcelableExtra("property")).putExtra("data", httpResult.getData()));
                finish();
                return;
            }
            // Server unreachable: fall back to the locally stored data
            scannerViewModel.repairOfflineScanner(this, code);
        });
        // Offline repair result: null means no local match, so a dialog offers to continue.
        // Callback value 1 opens RepairDeviceActivity without the data extra; any other value
        // leaves this activity open.
        this.scannerViewModel.getRepairScannerOfflineModel().observe(this, repairResultEntity -> {
            if (repairResultEntity == null) {
                AlertDialog instance = AlertDialog.Companion.newInstance("", "无法连接到服务器，请检查网络配置，或点击下一步手动录入信息", "取消", "下一步", false);
                instance.setCallback(which -> {
                    if (which.intValue() == 1) {
                        startActivity(new Intent(this, RepairDeviceActivity.class).putExtra("isTask", isTask).putExtra("property", (PropertyEntity) getIntent().getParcelableExtra("property")));
                        finish();
                    }
                    return null;
                });
                instance.showDialog(getSupportFragmentManager(), "alert");
                return;
            }
            startActivity(new Intent(this, RepairDeviceActivity.class).putExtra("property", (PropertyEntity) getIntent().getParcelableExtra("property")).putExtra("isTask", isTask).putExtra("data", repairResultEntity));
            finish();
        });
        // Offline device result: with no match, the dialog callback finishes this activity
        // whichever button is pressed; a match opens DeviceInfoActivityV2 with offlineMode true.
        this.scannerViewModel.getDeviceScannerOfflineModel().observe(this, deviceBaseInfo -> {
            if (deviceBaseInfo == null) {
                AlertDialog instance = AlertDialog.Companion.newInstance("", "没有找到对应设备，请检查网络配置", "取消", "下一步", false);
                instance.setCallback(which -> {
                    finish();
                    return null;
                });
                instance.showDialog(getSupportFragmentManager(), "alert");
                return;
            }
            startActivity(new Intent(this, DeviceInfoActivityV2.class).putExtra("property", (PropertyEntity) getIntent().getParcelableExtra("property")).putExtra("data", deviceBaseInfo).putExtra("offlineMode", true));
            finish();
        });
        // Online device lookup mirrors the repair flow, but success opens DeviceInfoActivityV2
        // without the offlineMode extra.
        this.scannerViewModel.getDeviceScannerModel().observe(this, httpResult -> {
            dismissLoading();
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                startActivity(new Intent(this, DeviceInfoActivityV2.class).putExtra("property", (PropertyEntity) getIntent().getParcelableExtra("property")).putExtra("data", httpResult.getData()));
                finish();
                return;
            }
            // Server unreachable: fall back to the locally stored data
            scannerViewModel.deviceOfflineScanner(this, code);
        });
        // Check-in has no offline path. Success passes code as the position id plus the returned
        // name and list; failure shows a dialog whose callback finishes.
        this.scannerViewModel.getCheckInScannerModel().observe(this, httpResult -> {
            dismissLoading();
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                startActivity(new Intent(this, PositionInfoActivity.class).putExtra("id", code).putExtra("name", httpResult.getData().getName()).putStringArrayListExtra("data", httpResult.getData().getList()));
                finish();
                return;
            }
            AlertDialog instance = AlertDialog.Companion.newInstance("", "无法连接到服务器，请检查网络配置", "取消", "确认", false);
            instance.setCallback(which -> {
                finish();
                return null;
            });
            instance.showDialog(getSupportFragmentManager(), "alert");
        });
        this.scannerViewModel.getVisitorScannerModel().observe(this, httpResult -> {
            dismissLoading();
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                // State "3" opens OptionSucActivity with type 8 and, unlike the other branches,
                // does not finish this activity.
                if (httpResult.getData().getState().equals("3")) {
                    startActivity(new Intent(this, OptionSucActivity.class).putExtra("type", 8));
                    return;
                }
                startActivity(new Intent(this, VisitorVerifyActivity.class).putExtra("data", httpResult.getData()));
                finish();
                return;
            }
            // A null message becomes an empty toast string; the activity finishes on any non-OK
            // status.
            ToastsKt.toast(this, httpResult.getMsg() == null ? "" : httpResult.getMsg());
            finish();
        });
        // Patrol result: success forwards patrol, property, the "taskType" extra (default 1) and
        // the server data to TaskInvokeActivity. On failure, callback value 1 opens
        // TaskInvokeActivity with only type and patrol.
        this.scannerViewModel.getPatrolScannerViewModel().observe(this, httpResult -> {
            dismissLoading();
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                PatrolInfoEntity patrolInfoEntity = getIntent().getParcelableExtra("patrol");
                PropertyEntity propertyEntity = getIntent().getParcelableExtra("property");
                startActivity(new Intent(this, TaskInvokeActivity.class).putExtra("property", propertyEntity).putExtra("patrol", patrolInfoEntity).putExtra("type", getIntent().getIntExtra("taskType", 1)).putExtra("data", httpResult.getData()));
                finish();
                return;
            }
            AlertDialog instance = AlertDialog.Companion.newInstance("", "无法连接到服务器，请检查网络配置，或点击下一步手动录入信息", "取消", "下一步", false);
            instance.setCallback(which -> {
                if (which.intValue() == 1) {
                    PatrolInfoEntity patrolInfoEntity = getIntent().getParcelableExtra("patrol");
                    startActivity(new Intent(this, TaskInvokeActivity.class).putExtra("type", getIntent().getIntExtra("taskType", 1)).putExtra("patrol", patrolInfoEntity));
                    finish();
                }
                return null;
            });
            instance.showDialog(getSupportFragmentManager(), "alert");
        });
    }

    /**
     * If permission is already granted, the scanner is attached at once. Otherwise the answer
     * arrives in onRequestPermissionsResult, which attaches it or finishes.
     */
    private final void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showFragment();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
        }
    }

    /**
     * Creates a new CaptureFragment on each call, wires it to analyzeCallback, applies the
     * my_camera layout and swaps it into the container. captureFragment must be set here before
     * any restart message is sent through its handler.
     */
    private final void showFragment() {
        this.captureFragment = new CaptureFragment();
        this.captureFragment.setAnalyzeCallback(this.analyzeCallback);
        CodeUtils.setFragmentArgs(this.captureFragment, R.layout.my_camera);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, this.captureFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFragment();
            } else {
                finish();
            }
        }
    }

    /**
     * Receives decoded text from the capture fragment and dispatches on scannerType.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            // Drops the first character; for example "D1024" gives content "1024".
            String content = result.substring(1);
            int type = ScannerActivity.this.scannerType;
            // Repair scans only act on a "D" prefix. Any other prefix is refused with a toast, and
            // the preview restarts after 5000 ms.
            if (type == SCANNER_TYPE_REPAIR) {
                String prefix = result.substring(0, 1);
                ScannerActivity.this.code = content;
                if (prefix.equals("D")) {
                    ScannerActivity.this.showLoading();
                    ScannerActivity.this.scannerViewModel.repairScanner(content);
                } else {
                    ToastsKt.toast(ScannerActivity.this, "未知类型二维码...");
                    ScannerActivity.this.captureFragment.getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 5000L);
                }
            } else if (type == SCANNER_TYPE_VISITOR) {
                // Visitor and home scans share handleResult, so a visitor-type screen also accepts
                // D and P codes.
                handleResult(result);
            } else if (type == SCANNER_TYPE_PATROL) {
                // Patrol codes are matched locally against the task's points and never reach the
                // ViewModel; the content itself is passed as the data extra.
                PatrolInfoEntity patrolInfoEntity = ScannerActivity.this.getIntent().getParcelableExtra("patrol");
                if (patrolInfoEntity != null) {
                    PropertyEntity propertyEntity = ScannerActivity.this.getIntent().getParcelableExtra("property");
                    List<PatrolInfoEntity.PatrolSituation> situations = patrolInfoEntity.getPatrolSituation();
                    if (situations != null) {
                        // The scanned code must match one of the task's patrol points
                        for (PatrolInfoEntity.PatrolSituation situation : situations) {
                            if (TextUtils.equals(situation.getId(), content)) {
                                ScannerActivity.this.startActivity(new Intent(ScannerActivity.this, TaskInvokeActivity.class).putExtra("property", propertyEntity).putExtra("patrol", patrolInfoEntity).putExtra("type", ScannerActivity.this.getIntent().getIntExtra("taskType", 1)).putExtra("data", content));
                                ScannerActivity.this.finish();
                                return;
                            }
                        }
                    }
                    // Reached when the situation list is null or no id matches the scanned
                    // content.
                    ToastUtils.s(ScannerActivity.this, "巡逻点无法识别，请重新扫码");
                    ScannerActivity.this.captureFragment.getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 5000L);
                }
            } else if (type == SCANNER_TYPE_HOME) {
                handleResult(result);
            }
        }

        // The first character tells the kind of code: D device, P check-in position, V visitor pass
        private void handleResult(String str) {
            if (!str.isEmpty()) {
                String prefix = str.substring(0, 1);
                String content = str.substring(1);
                // For a one-character string, hashCode equals its char value, so these checks pair
                // with the equals tests on "D", "P" and "V".
                int hashCode = prefix.hashCode();
                if (hashCode != 68) {
                    if (hashCode != 80) {
                        if (hashCode == 86 && prefix.equals("V")) {
                            ScannerActivity.this.showLoading();
                            // Visitor queries do not set code, because the visitor observer never
                            // reads it.
                            ScannerActivity.this.scannerViewModel.queryVisitors(content);
                            return;
                        }
                    } else if (prefix.equals("P")) {
                        ScannerActivity.this.showLoading();
                        ScannerActivity.this.code = content;
                        ScannerActivity.this.scannerViewModel.checkInScanner(content);
                        return;
                    }
                } else if (prefix.equals("D")) {
                    ScannerActivity.this.showLoading();
                    ScannerActivity.this.code = content;
                    // Uses the property field, which onCreate set from the intent for every type
                    // except repair and patrol.
                    ScannerActivity.this.scannerViewModel.deviceScanner(content, ScannerActivity.this.property.getId());
                    return;
                }
                ToastsKt.toast(ScannerActivity.this, "未知类型二维码...");
                // Restart the camera preview after a short pause
                Message message = new Message();
                message.what = R.id.restart_preview;
                // Here only an unrecognised prefix restarts scanning, after 5000 ms. The message is
                // handled by the capture fragment's own handler.
                ScannerActivity.this.captureFragment.getHandler().sendMessageDelayed(message, 5000L);
                return;
            }
            // An empty string skips prefix parsing and, unlike an unknown prefix, schedules no
            // preview restart.
            ToastsKt.toast(ScannerActivity.this, "解析失败...");
        }

        @Override
        public void onAnalyzeFailed() {
            // Shows a toast only; no restart message is sent here.
            ToastsKt.toast(ScannerActivity.this, "解析失败...");
        }
    };
}
