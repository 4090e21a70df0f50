// Stand-in for Play services' Api: a marker naming an API for a client.
package com.google.android.gms.common.api;

public class Api {}
