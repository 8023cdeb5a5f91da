/*
 * Abstract base fragment that joins BaseFragment with the NetConnectionListener callbacks and adds
 * no members of its own.
 */
package com.torsazo.talktvgame.fragment;

import com.torsazo.talktvgame.net.NetConnectionListener;

public abstract class BaseNetConnectionFragment extends BaseFragment implements
		NetConnectionListener {

}
