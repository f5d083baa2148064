package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Google's Firebase Instance ID service (com.google.firebase.iid.FirebaseInstanceId):
 * getInstance().getId() gives a random id kept for the install (the running process).
 */
public class FirebaseInstanceId
{
	private static FirebaseInstanceId instance;

	private final String id = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance()
	{
		if (instance == null) instance = new FirebaseInstanceId();
		return instance;
	}

	public String getId()
	{
		return id;
	}
}
