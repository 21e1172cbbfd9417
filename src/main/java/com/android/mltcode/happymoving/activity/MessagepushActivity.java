/*
 * Shows and edits which app notifications the bracelet forwards, one on/off switch per source
 * type. On create, the screen registers itself for the manager's "onMessageSwitchReceived"
 * callback. It then fills the switches from the list cached under "key_msg_switch", or asks the
 * device for them while a progress dialog shows. onMessageSwitchReceived keeps the list and, on
 * the UI thread, points each per-type field at the matching list entry and sets its checkbox. A
 * row tap flips that entry's mode in place, then sends the whole list to the device and caches it
 * again. Until a list has arrived the per-type fields are null, so taps change nothing.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.notice.NotificationService;
import com.android.mltcode.happymoving.utils.DialogUtil;

import java.util.List;

public class MessagepushActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code checked in onActivityResult; a result carrying 111 restarts the notification
	 * collector.
	 */
	private final int REQUEST_CODE_NOTIFICATION_ACCESS = 111;
	private CheckBox cbCall, cbSms, cbEmail,cbWechat, cbQQ,cbTaobao,cbPay,cbKakaotalk,cbLine,
			cbTwitter,cbSkype,cbWhatsapp,cbFacebook,cbInstagram,cbMessenger,cbLinkedin,
			cbGmail,cbSnapchat,cbOther;
	/**
	 * Each field points at the entry of that type inside msgSwithList, not a copy, so setMode here
	 * also changes the list that onClick sends.
	 */
	private MsgSwith call,sms,wechat,qq,taobao,alipay,line,twitter,skype,whatsapp,facebook,instagram,
	linkedin,messenger,kakaotalk,gmail,snapchat,other;
	/**
	 * Latest switch list from cache or device; null until onMessageSwitchReceived first runs,
	 * which blocks sending in onClick.
	 */
	private List<MsgSwith> msgSwithList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagepush);
		initTitleBar(R.string.settings_app_push);
		cbCall = (CheckBox) this.findViewById(R.id.call_switch);
		cbSms = (CheckBox) this.findViewById(R.id.sms_switch);
		cbEmail = (CheckBox) this.findViewById(R.id.email_switch);
		cbWechat = (CheckBox) this.findViewById(R.id.wechat_switch);
		cbQQ = (CheckBox) this.findViewById(R.id.qq_switch);
		cbTaobao = (CheckBox) this.findViewById(R.id.taobao_switch);
		cbPay =(CheckBox) this.findViewById(R.id.pay_switch);
		cbKakaotalk = (CheckBox) this.findViewById(R.id.takaotalk_switch);
		cbLine = (CheckBox) this.findViewById(R.id.line_switch);
		cbTwitter = (CheckBox) this.findViewById(R.id.twitter_switch);
		cbSkype = (CheckBox) this.findViewById(R.id.skype_switch);
		cbWhatsapp = (CheckBox) this.findViewById(R.id.whatsapp_switch);
		cbFacebook = (CheckBox) this.findViewById(R.id.facebook_switch);
		cbInstagram = (CheckBox) this.findViewById(R.id.instagram_switch);
		cbMessenger = (CheckBox) this.findViewById(R.id.messenger_switch);
		cbLinkedin = (CheckBox) this.findViewById(R.id.linkedin_switch);
		cbGmail = (CheckBox) this.findViewById(R.id.gmail_switch);
		cbSnapchat = (CheckBox) this.findViewById(R.id.snapchat_switch);
		cbOther = (CheckBox) this.findViewById(R.id.other_switch);
		// Opens the platform notification access settings through NotificationService so
		// notifications can be read and forwarded.
		findViewById(R.id.notification_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationService.openNotificationAccess(MessagepushActivity.this);
			}
		});

		// Runs last, after every checkbox field is bound, because the cached path calls
		// onMessageSwitchReceived at once and that sets those checkboxes.
		bindService();
	}

	@Override
	public void onClick(View view) {
		// Every case follows one pattern: skip if that type's entry never arrived, else invert the
		// checkbox and copy the new state into the entry's mode.
		switch (view.getId()) {
			case R.id.call_rl:
				if (call != null) {
					// The new state is the inverse of the current checkbox. A checked box gives
					// false, so the entry becomes SwithMode.OFF.
					boolean checked = !cbCall.isChecked();
					cbCall.setChecked(checked);
					call.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.facebook_rl:
				if (facebook != null) {
					boolean checked = !cbFacebook.isChecked();
					cbFacebook.setChecked(checked);
					facebook.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.gmail_rl:
				if (gmail != null) {
					boolean checked = !cbGmail.isChecked();
					cbGmail.setChecked(checked);
					gmail.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.instagram_rl:
				if (instagram != null) {
					boolean checked = !cbInstagram.isChecked();
					cbInstagram.setChecked(checked);
					instagram.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.line_rl:
				if (line != null) {
					boolean checked = !cbLine.isChecked();
					cbLine.setChecked(checked);
					line.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.linkedin_rl:
				if (linkedin != null) {
					boolean checked = !cbLinkedin.isChecked();
					cbLinkedin.setChecked(checked);
					linkedin.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.messenger_rl:
				if (messenger != null) {
					boolean checked = !cbMessenger.isChecked();
					cbMessenger.setChecked(checked);
					messenger.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.other_rl:
				if (other != null) {
					boolean checked = !cbOther.isChecked();
					cbOther.setChecked(checked);
					other.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.pay_rl:
				if (alipay != null) {
					boolean checked = !cbPay.isChecked();
					cbPay.setChecked(checked);
					alipay.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.qq_rl:
				if (qq != null) {
					boolean checked = !cbQQ.isChecked();
					cbQQ.setChecked(checked);
					qq.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.skype_rl:
				if (skype != null) {
					boolean checked = !cbSkype.isChecked();
					cbSkype.setChecked(checked);
					skype.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.sms_rl:
				if (sms != null) {
					boolean checked = !cbSms.isChecked();
					cbSms.setChecked(checked);
					sms.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.snapchat_rl:
				if (snapchat != null) {
					boolean checked = !cbSnapchat.isChecked();
					cbSnapchat.setChecked(checked);
					snapchat.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.takaotalk_rl:
				if (kakaotalk != null) {
					boolean checked = !cbKakaotalk.isChecked();
					cbKakaotalk.setChecked(checked);
					kakaotalk.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.taobao_rl:
				if (taobao != null) {
					boolean checked = !cbTaobao.isChecked();
					cbTaobao.setChecked(checked);
					taobao.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.twitter_rl:
				if (twitter != null) {
					boolean checked = !cbTwitter.isChecked();
					cbTwitter.setChecked(checked);
					twitter.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.wechat_rl:
				if (wechat != null) {
					boolean checked = !cbWechat.isChecked();
					cbWechat.setChecked(checked);
					wechat.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
			case R.id.whatsapp_rl:
				if (whatsapp != null) {
					boolean checked = !cbWhatsapp.isChecked();
					cbWhatsapp.setChecked(checked);
					whatsapp.setMode(checked ? SwithMode.ON : SwithMode.OFF);
				}
				break;
		}
		// Runs for any tap, even one that matched no case. With no command sender but a list, the
		// checkbox and entry change only locally and nothing is cached.
		if(BraceletManager.getManager().getCmdSender()!=null && msgSwithList !=null){
			BraceletManager.getManager().getCmdSender().setMessageSwitch(msgSwithList);
			Settings.bracelet().putObject("key_msg_switch",msgSwithList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers the restart; other results just go to the base class.
		if(requestCode == REQUEST_CODE_NOTIFICATION_ACCESS){
			NotificationService.ensureCollectorRunning(getApplicationContext());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the callback registration made in bindService, so the manager no longer calls back
		// into this screen.
		unbindService();
	}

	private void bindService(){
		// Registers by method name with this screen as target, before any read is requested, so a
		// device reply to readMessageSwitch finds a listener.
		BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
		// A cached list wins over the device: if one exists, no read is sent and no progress
		// dialog appears.
		List<MsgSwith> switches = Settings.bracelet().getObject("key_msg_switch");
		if(switches!=null){
			// Reuses the device-reply path. Its closeProgress call runs even though no dialog was
			// shown on this branch.
			onMessageSwitchReceived(switches);
		}else{
			// With no command sender and no cache, nothing is loaded and every switch stays
			// unchecked and inert.
			if(BraceletManager.getManager().getCmdSender()!=null) {
				DialogUtil.showProgress(this, R.string.loading);
				BraceletManager.getManager().getCmdSender().readMessageSwitch();
			}
		}
		// If the sender or its function info is absent, every row stays visible.
		if(BraceletManager.getManager().getCmdSender()!=null && BraceletManager.getManager().getCmdSender().getAvailableFunctions()!=null){
			if(!BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableTakaotalk()){
				findViewById(R.id.takaotalk_rl).setVisibility(View.GONE);
			}
			// This one flag controls three rows: gmail, snapchat and other are hidden together.
			if(!BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableGmailSnapchat()){
				findViewById(R.id.gmail_rl).setVisibility(View.GONE);
				findViewById(R.id.snapchat_rl).setVisibility(View.GONE);
				findViewById(R.id.other_rl).setVisibility(View.GONE);
			}
		}
	}

	private void unbindService(){
		BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
	}
	/**
	 * The UI work is posted with runOnUiThread, so the widgets are touched on the UI thread
	 * whichever thread delivers the list.
	 */
	public void onMessageSwitchReceived(final List<MsgSwith> list) {
		// Stored before the posted update runs, so the list is available to onClick even before
		// the fields are assigned.
		msgSwithList = list;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.closeProgress();
				// Types with no case are skipped. If two entries share a type, the later one
				// replaces the earlier in both field and checkbox.
				for(MsgSwith swith:list){
					// Type names map to fields as written, for example WETCHAT to wechat, SMSS to
					// sms, ALIPAY to alipay/cbPay and KAKAOTALK to kakaotalk/cbKakaotalk.
					switch (swith.getType()){
						case CALL:
							call = swith;
							cbCall.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case SMSS:
							sms = swith;
							cbSms.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case WETCHAT:
							wechat = swith;
							cbWechat.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case QQ:
							qq = swith;
							cbQQ.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case TAOBAO:
							taobao = swith;
							cbTaobao.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case ALIPAY:
							alipay = swith;
							cbPay.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case LINE:
							line = swith;
							cbLine.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case TWITTER:
							twitter = swith;
							cbTwitter.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case SKYPE:
							skype = swith;
							cbSkype.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case FACEBOOK:
							facebook = swith;
							cbFacebook.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case WHATSAPP:
							whatsapp = swith;
							cbWhatsapp.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case INSTAGRAM:
							instagram = swith;
							cbInstagram.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case LINKEDIN:
							linkedin = swith;
							cbLinkedin.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case MESSENGER:
							messenger = swith;
							cbMessenger.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case KAKAOTALK:
							kakaotalk = swith;
							cbKakaotalk.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case GMAIL:
							gmail = swith;
							cbGmail.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case SNAPCHAT:
							snapchat = swith;
							cbSnapchat.setChecked(swith.getMode() == SwithMode.ON);
							break;
						case OTHER:
							other = swith;
							cbOther.setChecked(swith.getMode() == SwithMode.ON);
							break;
					}
				}
			}
		});
	}
}
