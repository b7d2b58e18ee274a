/*
 * Fans each incoming message batch out to the registered observers. It first raises a system
 * notification when the device is locked or the app is not in the foreground. Observers sit in a
 * copy-on-write list, so they can add or remove themselves while a batch is being delivered. The
 * class also holds a session id that other code sets and reads.
 */
package com.jh.contact.service;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageControler {
	private static MessageControler controler;
	private List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	private String sessionId = null;
	private MessageControler() {
		
	}
	public static MessageControler getInstance() {
		if(controler==null) {
			controler = new MessageControler();
		}
		return controler;
	}
	
	/**
	 * Duplicate registrations are ignored, so an observer added twice is still notified once per
	 * batch.
	 */
	public void addObserver(MessageObserver observer){
		if(!observers.contains(observer)) {
			observers.add(observer);
		}
	}
	
	public void removeObserver(MessageObserver observer){
		observers.remove(observer);
	}
	
	public synchronized void notifyObservers (List<MessageBody> messages) {
		if(observers!= null) {
			Context con = AppSystem.getInstance().getContext();
			// Expects a non-empty list: only the first message's origin is checked, so a batch
			// whose first message comes from "news" raises no notification even on a locked
			// screen.
			if((NetUtils.isKeyguard(con)||!CCCommonUtils.isRunningForeground(con)) && !"news".equals(messages.get(0).getFromeWhere())){
				NotificationUtilAdviews.getInstance().showNotification(messages);
			}
			
			if(observers.size()>0) {
				 // Every observer receives the whole batch; the boolean each one returns is not
				 // consulted here.
				 for (MessageObserver observer : observers){ 
					observer.onMessage(messages);
			     }
			 }
		}
		
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
