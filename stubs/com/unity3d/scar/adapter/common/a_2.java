// Stand-in for the ad adapter's signal-request listener type.
package com.unity3d.scar.adapter.common;

public class a_2 {
}
