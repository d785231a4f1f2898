// Stand-in for Google Play services' OAuth scope, which a client asks for at sign-in.
package com.google.android.gms.common.api;

public final class Scope {
}
