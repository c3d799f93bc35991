/*
 * Shadows only createRfcommSocketToServiceRecord, wiring the socket's far end to the light in
 * range or making its connect fail.
 */
package com.Galdarex.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Part of the light stand-in: each RFCOMM socket the phone opens gets its own far end, served by
 * the BluetoothLight in range at that address. With no light in range the socket fails to connect.
 */
@Implements(BluetoothDevice.class)
public class ShadowLightDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket farEnd = Shadow.extract(socket);
		BluetoothLight light = BluetoothLight.inRange(device.getAddress());
		if (light == null) {
			farEnd.setConnectException(new IOException("no light in range"));
			socket.close();
		} else {
			light.attach(farEnd.getOutputStreamSink(), farEnd.getInputStreamFeeder());
		}
		return socket;
	}
}
