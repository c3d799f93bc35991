/*
 * A background poller that works through a queue of devices one at a time. Each device taken from
 * the queue gets a listening connect request and then a state-check task through ConnectManager.
 * The queue and the running flag are static, so every instance shares them; add feeds the queue,
 * and closeThread ends the loop and drops the queue.
 */
package com.Galdarex.Task;

import com.Galdarex.DB.DeviceInfo;

import java.util.Iterator;
import java.util.LinkedList;

public class ActiveThread extends Thread{
	static boolean isRunning;
	static LinkedList<DeviceInfo> activeDevice;
	
	public ActiveThread(){
		if(activeDevice == null){
			activeDevice = new LinkedList<DeviceInfo>(); 
		}
		isRunning = true;
	}
	
	@Override
	public void run() {
		while(isRunning && activeDevice != null){
			// closeThread may release the queue at any time; it is emptied before it is dropped.
			LinkedList<DeviceInfo> queue = activeDevice;
			if(queue == null || queue.isEmpty()){
					try {
						// An empty queue is polled once per second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
			}else{
				DeviceInfo device = null;
				synchronized(this){
					if(queue.isEmpty()) continue;
					device = queue.removeFirst();
				}
				// Both calls only queue messages on the connect thread's looper, so the SEND is
				// handled after the CONNECT finishes and is dropped there unless the link came up.
				ConnectManager.connect(null, device.getAddress(), true);
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));
			}
		}
	}
	
	public synchronized boolean add(DeviceInfo device){
		if(activeDevice != null){
			Iterator<DeviceInfo> iterator = activeDevice.iterator();
			while(iterator.hasNext()){
				// A device already queued, by equals, is rejected with false; after closeThread
				// the queue is null and add also returns false.
				if(iterator.next().equals(device)) return false;
			}
			activeDevice.add(device);
			return true;
		}
		return false;
	}
	
	public synchronized void closeThread(){
		isRunning = false;
		activeDevice.clear();
		activeDevice = null;
	}
}
