/*
 * Delivers a network result (a result code, a request type and a byte payload) from one process to
 * another over Binder. A receiver subclasses Stub, whose onTransact unpacks each call and runs its
 * own onNetResult; a sender wraps the receiver's IBinder with asInterface and calls through the
 * returned object, which packs the same arguments into a Parcel. Both sides must share the
 * descriptor string and transaction code 1.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetResult extends IInterface
{
	abstract class Stub extends Binder implements INetResult
	{
		private static final String DESCRIPTOR = "com.lanvofen.commcenter.crossprocess.INetResult";
		static final int TRANSACTION_onNetResult = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder; a binder living in this process yields the receiver
		 * itself, so calls skip the Parcel round trip.
		 */
		public static INetResult asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof INetResult)
				return (INetResult)iin;
			return new Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onNetResult:
			{
				// Rejects the call unless the sender wrote the same descriptor token first; the
				// reads below must follow the Proxy's write order of int, int, then byte array.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				byte[] _arg2 = data.createByteArray();
				onNetResult(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements INetResult
		{
			public static INetResult sDefaultImpl;

			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onNetResult(int nResultCode, int nRequestType, byte[] data)
				throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				android.os.Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(nResultCode);
					_data.writeInt(nRequestType);
					_data.writeByteArray(data);
					// Flags 0 makes this a blocking call that waits for the reply; a false result
					// means the receiver did not handle the code, and then an installed default
					// implementation takes the call locally instead.
					boolean _status = mRemote.transact(Stub.TRANSACTION_onNetResult, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						getDefaultImpl().onNetResult(nResultCode, nRequestType, data);
						return;
					}
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static boolean setDefaultImpl(INetResult impl)
		{
			if (Proxy.sDefaultImpl == null && impl != null)
			{
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static INetResult getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}
	}

	public void onNetResult(int nResultCode, int nRequestType, byte[] data)
		throws RemoteException;

	public class Default implements INetResult
	{
		@Override
		public void onNetResult(int nResultCode, int nRequestType, byte[] data)
			throws RemoteException
		{
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	}
}
