/*
 * Shows a live log screen. A header lists the DHCP-reported server, the first DNS server and the
 * device IP, and refreshes on each tap. Below it, a scrolling text body grows as engine log
 * messages arrive through a handler that is set in onCreate and cleared in onDestroy.
 */
package com.peltario;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bt.engine.utils.EngineLogger;
import com.bt.mnie.wispr.R;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class LoggerActivity extends AppCompatActivity {

    @BindView(R.id.logger_text_view)
    TextView loggerTextView;
    @BindView(R.id.logger_header_text_view)
    TextView loggerHeaderTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger);
        ButterKnife.bind(this);
        // Lets the text view scroll on its own, since appended log lines keep accumulating.
        loggerTextView.setMovementMethod(new ScrollingMovementMethod());

        setHeader();
        showLogs();
    }

    private void setHeader() {
        Toast.makeText(LoggerActivity.this, "IP header refreshed", Toast.LENGTH_SHORT).show();

        WifiManager wifi= (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = wifi.getDhcpInfo();

        String s_gateway = iaddr2str(d.serverAddress);
        String s_server = iaddr2str(d.dns1);
        String s_ip  = iaddr2str(d.ipAddress);

        loggerHeaderTextView.setText("Server: " + s_gateway + "\nDNS server: " + s_server + "\nMY IP: " + s_ip);
    }

    private String iaddr2str(int addr) {

        BigInteger bi = BigInteger.valueOf( Integer.reverseBytes( addr ) );
        byte[] addr_arr = ByteBuffer.allocate(4).putInt(bi.intValue()).array();

        String ip_s="";
        for ( byte b : addr_arr ) {
            ip_s += ( b & 0xFF ) + ".";
        }

        return ip_s.substring(0, ip_s.length() - 1);
    }

    @OnClick(R.id.logger_header_text_view)
    public void refreshIpDetails() {
        setHeader();
    }

    private void showLogs() {
        EngineLogger.setLogHandler(new LogHandler());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the handler set in showLogs, so it does not stay set after the activity is
        // destroyed.
        EngineLogger.setLogHandler(null);
        super.onDestroy();
    }

    /**
     * Created on the main thread in onCreate, so it handles messages there. Each message's obj
     * must be a String, which is appended on a new line after the existing text.
     */
    private class LogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgString = (String) msg.obj;
            loggerTextView.setText(loggerTextView.getText() + "\n" + msgString);
        }
    }
}
