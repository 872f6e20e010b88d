/*
 * Shared base for call screens: it keeps the call's audio objects, peer identity and outcome in
 * protected fields, moves audio between ringtone, earpiece and speaker, and can write the call
 * into local chat history as a text message. onCreate must run first, since the audio methods read
 * the audioManager it sets. saveCallRecord takes its text from callingState, so that field must
 * hold the final state before the record is written.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorlelin.model.R;

public class CallActivity extends BaseActivity {
	
	/**
	 * Sets the direction of the message in saveCallRecord: false builds an outgoing record and
	 * true builds an incoming one.
	 */
	protected boolean isInComingCall;
	protected String username;
	protected int userid;
	protected SoundPool soundPool;
	protected int outgoing;
	protected AudioManager audioManager;
	protected EMCallStateChangeListener callStateListener;
	/**
	 * Used as the message ID of the saved call record.
	 */
	protected String msgid;
	protected Ringtone ringtone;
	protected String callDruationText; //通话时长
	
	enum CallingState {
	    CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY, 
	}
	
	/**
	 * Starts as CANCED, which saveCallRecord reports through its default branch as cancelled, so a
	 * call whose state never changes is recorded that way.
	 */
	protected CallingState callingState = CallingState.CANCED;

    /**
     * When false, saveCallRecord still builds the message but does not write it to chat history.
     */
    protected boolean isNeedSave=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null)
			soundPool.release();
		if(ringtone != null && ringtone.isPlaying())
		    ringtone.stop();
		// Puts the audio mode back to normal and unmutes the microphone, so that the call's
		// settings end with the screen; this needs audioManager from onCreate.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		
		if(callStateListener != null)
		    EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
	}

	/**
	 * for make call
	 */
	protected int playMakeCallSounds() {
		try {
			// 最大音量
			float audioMaxVolumn = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			// 当前音量
			float volumnCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			// 当前音量的百分比
			@SuppressWarnings("unused")
			float volumnRatio = volumnCurrent / audioMaxVolumn;

			// Ring mode with the speakerphone off plays the dial tone; SoundPool.play returns a
			// stream ID, and the caller needs that ID to stop the endless loop.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);

			return soundPool.play(outgoing, // 声音资源
					0.3f, // 左声道
					0.3f, // 右声道
					1, // 优先级
					-1, // 循环播放，0是不循环，-1是永远循环
					1); // 回放速度 ，该值在0.5-2.0之间，1为正常速度
		} catch (Exception e) {
			// Any failure, for example a null soundPool, returns -1 instead of a stream ID.
			return -1;
		}

	}

	/**
	 * for open speaker
	 */
	protected void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			// closeSpeakerOn sets the same mode, so the speaker flag is the only difference
			// between the two methods.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭扬声器
	 */
	protected void closeSpeakerOn() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存通话记录
	 * @param code
	 */
	protected void saveCallRecord(int code){
		EMMessage message = null;
		if(!isInComingCall){
			// On outgoing calls the current user is the sender and the peer is the recipient; on
			// incoming calls the two are swapped.
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setAttribute("fromnickname", userInfoDPB.getUsername());
			message.setAttribute("tonickname",username);
		}else{
			message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setAttribute("fromnickname", username);
			message.setAttribute("tonickname",userInfoDPB.getUsername());
		}
		String callDuration = getResources().getString(R.string.call_duration);
		String refused = getResources().getString(R.string.Refused);
		String refusedByOther = getResources().getString(R.string.The_other_party_has_refused_to);
		String otherOffline = getResources().getString(R.string.The_other_is_not_online);
		String otherOnThePhone = getResources().getString(R.string.The_other_is_on_the_phone);
		String otherDidNotAnswer = getResources().getString(R.string.The_other_party_did_not_answer);
		String didNotAnswer = getResources().getString(R.string.did_not_answer);
		String callCancelled = getResources().getString(R.string.Has_been_cancelled);
		TextMessageBody txtBody = null;
		switch (callingState) {
		case NORMAL:
			txtBody = new TextMessageBody(callDuration+callDruationText);
            break;
		case REFUESD:
			txtBody = new TextMessageBody(refused);
            break;
		case BEREFUESD:
			txtBody = new TextMessageBody(refusedByOther);
            break;
		case UNANSWERED:
			txtBody = new TextMessageBody(didNotAnswer);
			break;
		case OFFLINE:
			txtBody = new TextMessageBody(otherOffline);
			break;
		case NORESPONSE:
			txtBody = new TextMessageBody(otherDidNotAnswer);
			break;
		case BUSY:
			txtBody = new TextMessageBody(otherOnThePhone);
			break;
		default:
			txtBody = new TextMessageBody(callCancelled);
			break;

		}
		// Code 0 marks a voice call; any other value marks a video call.
		if (code == 0) {
			message.setAttribute("is_voice_call", true);
		}else{
			message.setAttribute("is_video_call", true);
		}
		// 设置消息body
		message.addBody(txtBody);
		message.setMsgId(msgid);
		if(isNeedSave){
			// 保存
			EMChatManager.getInstance().saveMessage(message, false);	
		}
		
	}
	
}
