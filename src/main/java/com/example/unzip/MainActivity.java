package com.example.unzip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartToUnzip("com.DalbeVel.BraveJohn.MainActivity","/Android/data/com.DalbeVel.BraveJohn");
    }



    /**
     * Extracts data.zip from the assets into targetDirectory under external storage once, then
     * starts the activity named by classname and finishes. A SharedPreferences flag records that
     * extraction has completed. When extraction fails, a notice is shown and the launcher finishes
     * without starting it.
     */
    public  void StartToUnzip(final String classname,final String targetDirectory) {
		final String OUTPUT_DIRECTORY = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + targetDirectory;
		final SharedPreferences sp = getSharedPreferences("sp_demo", MODE_PRIVATE);
		final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		if (sp.getBoolean("isUnzip", false) == true) {
			Log.e("已经解压", "isUnzip");
			Intent localIntent = new Intent();
			localIntent.setClassName(MainActivity.this, classname);
    		startActivity(localIntent);
			MainActivity.this.finish();
		} else {
			dialog.setTitle("提示");
			dialog.setMessage("正在解压文件，请稍后！");
			dialog.setCancelable(false);// 这里设置对话框禁止cancel
			dialog.setCanceledOnTouchOutside(false);// 这里设置对话框禁止在外部touch取消
			dialog.show();
			// Extraction runs off the UI thread. The non-cancelable dialog blocks input meanwhile.
			new Thread() {
				public void run() {
					try {
						UnzipAssets.unZip(MainActivity.this, "data.zip",
							OUTPUT_DIRECTORY, false);
						// The flag is set only when unZip does not throw, so a failed extraction
						// runs again at the next launch.
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isUnzip", true);
						editor.commit();
					} catch (final IOException e) {
						e.printStackTrace();
						// Without its data the target activity cannot run, so the user is told
						// and the launcher closes.
						dialog.cancel();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "解压失败：" + e.getMessage(),
									Toast.LENGTH_LONG).show();
							}
						});
						MainActivity.this.finish();
						return;
					}
					dialog.cancel();
					Log.e("MainActivity",
						"当前线程" + Thread.currentThread().getName());
					Intent localIntent = new Intent();
		    		localIntent.setClassName(MainActivity.this, classname);
		    		startActivity(localIntent);
					MainActivity.this.finish();
				}

			}.start();

		}

	}
}
