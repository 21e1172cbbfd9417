/*
 * Reports a network state, as a single int, from one process to a listener in another over Binder.
 * Stub is the listener side: onTransact checks the descriptor, reads the int and calls
 * onNetworkStateChange. Proxy is the caller side, writing the same token and int and blocking on
 * the transaction; asInterface picks between the two, and Default is an implementation whose
 * callback does nothing.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnNetworkStateChangeListener extends IInterface
{
	abstract class Stub extends Binder implements IOnNetworkStateChangeListener
	{
		private static final String DESCRIPTOR = "com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener";
		static final int TRANSACTION_onNetworkStateChange = 1;

		public Stub()
		{
			attachInterface(this, "com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener");
		}

		public static IOnNetworkStateChangeListener asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// When the binder lives in this process the listener object itself is returned, so
			// calls reach it directly; otherwise a Proxy forwards them.
			IInterface iin = obj.queryLocalInterface("com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener");
			if (iin != null && iin instanceof IOnNetworkStateChangeListener)
				return (IOnNetworkStateChangeListener)iin;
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
				reply.writeString("com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener");
				return true;
			}
			case TRANSACTION_onNetworkStateChange:
			{
				data.enforceInterface("com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener");
				int _arg0 = data.readInt();
				onNetworkStateChange(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IOnNetworkStateChangeListener
		{
			public static IOnNetworkStateChangeListener sDefaultImpl;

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
				return "com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener";
			}

			@Override
			public void onNetworkStateChange(int state) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				android.os.Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener");
					_data.writeInt(state);
					// A false result means the receiving stub did not recognise the code; only
					// then, and only if a default is installed, the call runs locally and the
					// reply is not read.
					boolean _status = mRemote.transact(Stub.TRANSACTION_onNetworkStateChange, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						getDefaultImpl().onNetworkStateChange(state);
						return;
					}
					// Rethrows here any exception the listener recorded in the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				} finally
				{
					// Both parcels come from a shared pool, so they go back even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Keeps only the first non-null implementation; later calls return false and leave it in
		 * place.
		 */
		public static boolean setDefaultImpl(IOnNetworkStateChangeListener impl)
		{
			if (Proxy.sDefaultImpl == null && impl != null)
			{
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IOnNetworkStateChangeListener getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}
	}

	public void onNetworkStateChange(int state) throws RemoteException;

	/**
	 * A listener with no binder, whose callback ignores every state it is given.
	 */
	public class Default implements IOnNetworkStateChangeListener
	{
		@Override
		public void onNetworkStateChange(int state) throws RemoteException
		{
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	}
}
