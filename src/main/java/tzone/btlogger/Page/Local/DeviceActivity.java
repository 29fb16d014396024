/*
 * Shows one temperature logger, picked by the serial number passed in the launching Intent, first
 * with its stored settings and then with live readings. onCreate reads SN and then either asks for
 * a Token or calls Scan. A matching advertisement seen before settings are loaded leads to
 * Connect, then ReadConfig, either directly or after a token check. ShowConfig(device,false) then
 * closes the connection and turns on AutoScan, so later broadcasts refresh the screen through
 * ShowConfig(device,true). The boolean flags are shared by the UI thread, the Timer thread and the
 * sleeping timeout threads; a timeout cancels the progress dialog, and every cancel listener
 * finishes the activity.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.ConfigService;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import tzone.btlogger.AppConfig;
import tzone.btlogger.R;

public class DeviceActivity extends Activity {
	// 控件定义
	private Dialog _AlertDialog; // 提示框
	private ProgressDialog _ProgressDialog; // 圈
	/**
	 * Drives AutoScan; cancelled in onPause and onDestroy and recreated by each AutoScan call, so
	 * at most one schedule is live.
	 */
	private Timer _Timer; // 扫描定时器

	private ImageView btnBack; // 返回
	private TextView labDeviceName2; // 设备名
	private LinearLayout layoutFirmwareVersion; // 固件版本
	private TextView labFirmwareVersion2; // 固件版本
	private TextView labTempMax2; // 温度上限
	private TextView labTempMin2; // 温度下限
	private TextView labSaveCount2; // 存储数量
	private TextView labbattery; // 电量信息
	private TextView labRealtimeTemperature2; // 实时温度
	private TextView labRealtimeHumidity2; // 实时湿度
	private TextView labRealtimeTime; // 实时时间
	private TextView labStartRecordTime2; // 开始记录时间
	private TextView labLocation2; // 位置描述
	private TextView labDescription2; // 备注

	/**
	 * Target serial number; only advertisements whose parsed SN equals this value are acted on.
	 */
	private String SN = ""; // SN
	/**
	 * Prefills the token dialog and is sent by CheckToken once services are found.
	 */
	private String Token = "000000"; // Token
	/**
	 * -1000 means no threshold is known yet; ShowConfig fills both only when a reading carries
	 * both.
	 */
	private double LT = -1000d; // 预设低温
	private double HT = -1000d; // 预设高温
	/**
	 * True once BroadcastService.Init succeeds; AutoScan's timer only restarts scanning while this
	 * is set.
	 */
	private boolean _IsInit = false; // 是否初始化
	/**
	 * Cleared by Connect or by the 15 s scan timeout, whichever comes first; the timeout only acts
	 * if it is still set.
	 */
	private boolean _IsScanning = false; // 是否正在扫描
	/**
	 * Blocks repeat Connect calls from repeated OnEntered events; cleared by ReadConfig or the 30
	 * s timeout.
	 */
	private boolean _IsConnecting = false; // 是否正在连接设备
	private boolean _IsReading = false; // 是否正在读取设备配置
	/**
	 * Switches the scan callbacks: while false a matching OnEntered connects, and once true a
	 * matching OnUpdate refreshes the display instead.
	 */
	private boolean _IsAllowScan = false; // 是否允许扫描
	/**
	 * Makes the derived start-of-recording time get computed only once.
	 */
	boolean isStartRecordTime = false; // 是否已显示开始记录时间

	// 服务管理
	private BroadcastService _BroadcastService; // 广播服务
	private ConfigService _ConfigService; // 设置参数服务
	private BluetoothAdapter _BluetoothAdapter; // 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device);

		// 初始化控件
		btnBack = (ImageView) findViewById(R.id.btnBack);
		labDeviceName2 = (TextView) findViewById(R.id.labDeviceName2);
		layoutFirmwareVersion = (LinearLayout) findViewById(R.id.layoutFirmwareVersion);
		labFirmwareVersion2 = (TextView) findViewById(R.id.labFirmwareVersion2);
		labTempMax2 = (TextView) findViewById(R.id.labTempMax2);
		labTempMin2 = (TextView) findViewById(R.id.labTempMin2);
		labSaveCount2 = (TextView) findViewById(R.id.labSaveCount2);
		labbattery = (TextView) findViewById(R.id.labbattery);
		labRealtimeTemperature2 = (TextView) findViewById(R.id.labRealtimeTemperature2);
		labRealtimeHumidity2 = (TextView) findViewById(R.id.labRealtimeHumidity2);
		labRealtimeTime = (TextView) findViewById(R.id.labRealtimeTime);
		labStartRecordTime2 = (TextView) findViewById(R.id.labStartRecordTime2);
		labLocation2 = (TextView) findViewById(R.id.labLocation2);
		labDescription2 = (TextView) findViewById(R.id.labDescription2);

		// 初始化SN
		try {
			// With no extras this throws, and the catch shows a message and finishes; SN stays "",
			// so Scan would also finish on it.
			SN = this.getIntent().getExtras().getString("SN");
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.lan_96), Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
		// 点击后退按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceActivity.this.finish();
			}
		});

		// The firmware label is still filled in later, but its row stays hidden.
		layoutFirmwareVersion.setVisibility(View.GONE);

		if (AppConfig.IsShowToken) // 是否显示Token
			InputToken();
		else
			Scan();
	}

	/**
	 * The OK handler stores the entered token and then calls Scan on the UI thread; cancelling the
	 * dialog closes the activity.
	 */
	public void InputToken() {
		// 弹出输入Token
		final EditText txtToken2 = new EditText(this);
		txtToken2.setText("" + Token);

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lan_97)).setView(txtToken2)
				.setPositiveButton(getString(R.string.lan_79),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									// If this throws, Token keeps its previous value, but Scan
									// still runs after the error dialog.
									Token = txtToken2.getText().toString();
								} catch (Exception ex) {
									_AlertDialog = new AlertDialog.Builder(
											DeviceActivity.this)
											.setTitle(
													getString(R.string.lan_2))
											.setMessage(getString(R.string.lan_98))
											.setPositiveButton(
													getString(R.string.lan_79),
													null).show();
								}
								DeviceActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Scan();
									}
								});
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DeviceActivity.this.finish();
					}
				}).show();
	}

	/**
	 * Reuses one BroadcastService across calls and starts at most one scan at a time; a failed
	 * Init only shows a message and leaves the activity open.
	 */
	protected void Scan() {
		// 执行扫描
		try {
			// Without a serial number there is nothing to match, so the page closes.
			if (SN == null || SN.equals("")) {
				this.finish();
				return;
			}

			// 初始化广播服务
			if (_BroadcastService == null)
				_BroadcastService = new BroadcastService();

			// 初始化蓝牙广播
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			_BluetoothAdapter = bluetoothManager.getAdapter();

			if (_BroadcastService.Init(_BluetoothAdapter,
					_LocalBluetoothCallBack)) {
				_IsInit = true;

				if (!_IsScanning) {
					_IsScanning = true;
					_BroadcastService.StartScan(); // 开始扫描

					if (_ProgressDialog != null && _ProgressDialog.isShowing())
						_ProgressDialog.dismiss();
					// Cancellable by the user; cancelling, or the timeout below calling cancel(),
					// reaches the listener and finishes the activity.
					_ProgressDialog = ProgressDialog.show(this, "",
							getString(R.string.lan_99),
							true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									Toast.makeText(
											DeviceActivity.this,
											getString(R.string.lan_100),
											Toast.LENGTH_SHORT).show();
									DeviceActivity.this.finish();
								}
							});

					// If no matching device has reached Connect within 15 s, the scan stops and
					// the dialog is cancelled, which ends the activity through its listener.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(15000); // 扫描15秒

								if (_IsScanning) {
									_BroadcastService.StopScan();
									_ProgressDialog.cancel();
									_IsScanning = false;
								}
							} catch (Exception ex) {
							}
						}
					}).start();
				}
			} else {
				_IsInit = false;
				Toast.makeText(this, getString(R.string.lan_7), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception ex) {
			_IsInit = false;
			_IsScanning = false;
			Toast.makeText(this, getString(R.string.lan_100) + " ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Stops the scan, fills in the header fields from the advertisement, then opens a fresh
	 * ConfigService to the device's MAC address; progress continues in
	 * _IConfigCallBack.OnServicesed.
	 */
	protected void Connect(final Device device) {
		// 连接设备
		try {
			if (!_IsConnecting) {
				_BroadcastService.StopScan(); // 停止扫描
				_IsScanning = false;

				if (device != null) {
					labDeviceName2.setText("(" + device.SN + ")"); // 设备名
					// Maps hardware model codes to a display family: for example "3A02" gives
					// "BT05(SN)" and "3C01" gives "BT04(SN)"; any other code keeps the plain
					// "(SN)" set above.
					if (device.HardwareModel != null && !device.HardwareModel.equals(""))
						if (device.HardwareModel.equals("3901")
								|| device.HardwareModel.equals("3902")
								|| device.HardwareModel.equals("3C01"))
							labDeviceName2.setText("BT04(" + device.SN + ")"); // 设备名
						else if (device.HardwareModel.equals("3A01")
								|| device.HardwareModel.equals("3A02")
								|| device.HardwareModel.equals("3A04"))
							labDeviceName2.setText("BT05(" + device.SN + ")"); // 设备名

					// -1000 marks a value the advertisement did not supply, so the label keeps its
					// old text.
					if (device.Battery != -1000)
						labbattery.setText(getString(R.string.lan_45) + " " + device.Battery + "%");
					if (device.Temperature != -1000d)
						labRealtimeTemperature2.setText(device.Temperature
								+ "℃"); // 温度
					if (device.Humidity != -1000d)
						labRealtimeHumidity2.setText(device.Humidity
								+ "%"); // 湿度
					if (device.LastScanTime != null)
						labRealtimeTime.setText(DateUtil.ToString(
								device.LastScanTime, "yyyy-MM-dd HH:mm:ss")); // 扫描时间
					if (device.Firmware != null && !device.Firmware.equals(""))
						labFirmwareVersion2.setText("v" + device.Firmware); // 固件版本
				}

				// Set before the connection is created so that further OnEntered events for this
				// device are ignored.
				_IsConnecting = true;

				// 释放配置服务
				if (_ConfigService != null)
					_ConfigService.Dispose();

				// 创建连接方法
				_ConfigService = new ConfigService(_BluetoothAdapter, this,
						device.MacAddress, _IConfigCallBack);

				// Replaces the scanning dialog; dismiss() does not fire its cancel listener, so
				// the activity stays open.
				if (_ProgressDialog != null && _ProgressDialog.isShowing())
					_ProgressDialog.dismiss();
				_ProgressDialog = ProgressDialog.show(this, "",
						getString(R.string.lan_101), true,
						true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(
										DeviceActivity.this,
										getString(R.string.lan_102), Toast.LENGTH_SHORT)
										.show();
								DeviceActivity.this.finish();
							}
						});

				// ReadConfig clears _IsConnecting on success, so this only fires when services
				// were not found or the token was not accepted within 30 s.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(30000); // 等30秒

							// 没有完成连接则关闭
							if (_IsConnecting) {
								_ProgressDialog.cancel();
								_IsConnecting = false;
							}
						} catch (Exception ex) {
						}
					}
				}).start();
			}
		} catch (Exception ex) {
			_IsConnecting = false;
			Toast.makeText(this, getString(R.string.lan_102) + " ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Ends the connect stage, starts reading every setting through ConfigService, and arms a 15 s
	 * timeout that ShowConfig(device,false) defuses by clearing _IsReading.
	 */
	protected void ReadConfig() {
		// 读取设备配置
		try {
			if (!_IsReading) {
				_IsConnecting = false;

				_IsReading = true;
				_ConfigService.ReadConfig(); // 开始读取

				if (_ProgressDialog != null && _ProgressDialog.isShowing())
					_ProgressDialog.dismiss();
				_ProgressDialog = ProgressDialog.show(this, "",
						getString(R.string.lan_103), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(DeviceActivity.this,
										getString(R.string.lan_104), Toast.LENGTH_SHORT)
										.show();
								DeviceActivity.this.finish();
							}
						});

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(15000); // 等15秒

							// 没有完成读取关闭
							if (_IsReading) {
								_ProgressDialog.cancel();
								_IsReading = false;
							}
						} catch (Exception ex) {
						}
					}
				}).start();
			}
		} catch (Exception ex) {
			_IsReading = false;
			Toast.makeText(this, getString(R.string.lan_104) + " ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * After a 1 s delay, restarts the broadcast scan every 500 ms, but only once the service is
	 * initialised and settings have been shown. When called from onResume before that point, the
	 * ticks do nothing.
	 */
	protected void AutoScan() {
		// 自动扫描
		try {
			if (_Timer != null)
				_Timer.cancel();
			_Timer = new Timer();

			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// Locks on the TimerTask itself, so it only orders this task's own runs.
						synchronized (this) {
							if (_IsInit && _IsAllowScan)
								_BroadcastService.StartScan();
						}
					} catch (Exception ex) {
					}
				}
			};
			_Timer.schedule(timerTask, 1000, 500); // 1秒开始,0.5秒扫描一次
		} catch (Exception ex) {
			Log.e("DeviceActivity", "AutoScan:" + ex.toString());
		}
	}

	/**
	 * isScan false handles the full settings read: it closes the connection, enables broadcast
	 * scanning and shows every field. isScan true handles a broadcast update and leaves the
	 * connection state untouched.
	 */
	protected void ShowConfig(final Device device, final boolean isScan) {
		// 显示参数配置
		try {
			if (!isScan) {
				_IsReading = false;
				if (_ProgressDialog != null && _ProgressDialog.isShowing())
					_ProgressDialog.dismiss();
				_IsAllowScan = true;
				// The connection is released here; later updates come only from advertisements.
				_ConfigService.Dispose();

				AutoScan();
			}

			if (device != null) {
				labDeviceName2.setText("(" + device.SN + ")"); // 设备名

				if (device.HardwareModel != null && !device.HardwareModel.equals(""))
					if (device.HardwareModel.equals("3901")
							|| device.HardwareModel.equals("3902")
							|| device.HardwareModel.equals("3C01"))
						labDeviceName2.setText("BT04(" + device.SN + ")"); // 设备名
					else if (device.HardwareModel.equals("3A01")
							|| device.HardwareModel.equals("3A02")
							|| device.HardwareModel.equals("3A04"))
						labDeviceName2.setText("BT05(" + device.SN + ")"); // 设备名

				if (device.Battery != -1000)
					labbattery.setText(getString(R.string.lan_45) + " " + device.Battery + "%");
				if (device.Temperature != -1000d)
					labRealtimeTemperature2.setText(device.Temperature
							+ "℃"); // 温度
				if (device.Humidity != -1000d)
					labRealtimeHumidity2.setText(device.Humidity + "%"); // 湿度
				if (device.LastScanTime != null)
					labRealtimeTime.setText(DateUtil.ToString(
							device.LastScanTime, "yyyy-MM-dd HH:mm:ss")); // 扫描时间
				if (device.Firmware != null && !device.Firmware.equals(""))
					labFirmwareVersion2.setText("v" + device.Firmware); // 固件版本
				// A count of 0 or less leaves the label unchanged.
				if (device.SavaCount > 0)
					labSaveCount2.setText("" + device.SavaCount);
				// Kept in fields so later broadcast updates, whose HT/LT may be -1000, can still
				// be checked against the thresholds.
				if (device.HT != -1000d && device.LT != -1000d) {
					labTempMax2.setText(device.HT + "℃");
					labTempMin2.setText(device.LT + "℃");
					LT = device.LT;
					HT = device.HT;
				}
				if (device.Location != null && !device.Location.equals(""))
					labLocation2.setText(device.Location);
				if (device.Description != null && !device.Description.equals(""))
					labDescription2.setText(device.Description);

				try {
					// Start time = now - SavaCount x SaveInterval seconds; for example, 120
					// records at a 300 s interval puts it 36000 s, or 10 hours, before now.
					if (!isStartRecordTime && device.SaveInterval > 0) {
						Date startTime = new Date();
						startTime.setTime(startTime.getTime() - device.SavaCount
								* device.SaveInterval * 1000);
						labStartRecordTime2.setText(DateUtil.ToString(
								startTime, "yyyy-MM-dd HH:mm:ss"));
						isStartRecordTime = true;
					}
				} catch (Exception ex) {
				}

				// Colouring only happens once settings are loaded; for example, with HT 30 and LT
				// 2 a reading of 31.5 turns red and 20.0 turns black.
				if (_IsAllowScan) {
					// 超出预设温度范围显示红色
					if (device.Temperature != -1000d && HT != -1000d && LT != -1000d
							&& (device.Temperature > HT || device.Temperature < LT))
						labRealtimeTemperature2.setTextColor(Color.RED);
					else
						labRealtimeTemperature2.setTextColor(Color.BLACK);
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.lan_105) + " ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_device, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Also runs on first start, where the timer ticks stay idle until _IsInit and _IsAllowScan
		// are set.
		AutoScan(); // 自动扫描
	}

	@Override
	protected void onPause() {
		// onResume starts the timer again.
		if (_Timer != null)
			_Timer.cancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each step is null-checked and any exception is swallowed, so super.onDestroy() is always
		// reached.
		try {
			if (_Timer != null)
				_Timer.cancel();

			if (_BroadcastService != null)
				_BroadcastService.StopScan(); // 停止扫描
			if (_ConfigService != null)
				_ConfigService.Dispose(); // 释放配置连接
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	/**
	 * Parses each advertisement into a Device and compares its SN; UI work is posted to the main
	 * thread with runOnUiThread.
	 */
	public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
		@Override
		public void OnEntered(BLE ble) {
			// 发现新的设备
			final Device device = new Device();
			device.fromScanData(ble);

			// Before settings are loaded, a matching device starts a connection; Connect's own
			// flag absorbs repeats.
			if (device.SN != null && device.SN.equals(SN)) // SN匹配
				if (!_IsAllowScan) { // 不允许扫描时
					DeviceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Connect(device); // 尝试连接设备
						}
					});
				}
		}

		@Override
		public void OnUpdate(BLE ble) {
			// 设备信息更新
			final Device device = new Device();
			device.fromScanData(ble);

			// After settings are loaded, each matching advertisement only refreshes the readings
			// and the alarm colour.
			if (device.SN != null && device.SN.equals(SN)) // SN匹配
				if (_IsAllowScan) { // 允许扫描时
					DeviceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowConfig(device, true); // 显示参数
						}
					});
				}
		}

		@Override
		public void OnExited(BLE ble) {
			// 设备信息离开
		}

		@Override
		public void OnScanComplete() {
			// 扫描完成
		}
	};

	/**
	 * Drives the connect, token and read sequence; only OnServicesed, OnWriteCallBack and
	 * OnReadConfigCallBack act, and the other callbacks are empty.
	 */
	public IConfigCallBack _IConfigCallBack = new IConfigCallBack() {
		@Override
		public void OnReadCallBack(UUID characteristicUUID, byte[] data) {
			// 读取数据回调
		}

		@Override
		public void OnReadConfigCallBack(boolean status,
				final HashMap<String, byte[]> uuids) {
			// 已经读取全部参数
			if (status) {
				DeviceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Turns the raw characteristic map into a Device for display.
						Device device = _ConfigService.GetCofing(uuids); // 转化为模型

						ShowConfig(device, false); // 显示读取参数
					}
				});
			}
		}

		@Override
		public void OnServicesed(List<BLEGattService> services) {
			// 已经发现服务
			DeviceActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// In token mode, reading waits until the token write is confirmed in
					// OnWriteCallBack.
					if (AppConfig.IsShowToken) { // 是否需要显示Token
						_ConfigService.CheckToken(Token); // 验证令牌
					} else {
						ReadConfig(); // 读取参数
					}
				}
			});
		}

		@Override
		public void OnReceiveCallBack(UUID characteristicUUID, byte[] data) {
			// 接收到数据回调
		}

		@Override
		public void OnConnected() {
			// 已经连接
		}

		@Override
		public void OnDisConnected() {
			// 已断开连接
		}

		@Override
		public void OnWriteConfigCallBack(boolean status) {
			// 写入设备参数完成
		}

		@Override
		public void OnWriteCallBack(UUID characteristicUUID) {
			// 写数据回调
			if (AppConfig.IsShowToken) { // 是否需要显示Token
				// The UUIDs are compared as lower-cased strings, so only the token
				// characteristic's write acknowledgement starts the settings read.
				UUID tokenUUID = new CharacteristicHandle()
						.GetCharacteristicUUID(CharacteristicType.Token); // 令牌UUID

				if (characteristicUUID.toString().toLowerCase()
						.equals(tokenUUID.toString().toLowerCase())) {
					DeviceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ReadConfig(); // 读取参数
						}
					});
				}
			}
		}
	};
}
