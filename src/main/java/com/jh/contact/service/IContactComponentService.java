package com.jh.contact.service;

/**
 * The chat component's hooks for its host.
 */
public interface IContactComponentService {

	/** The host's "go and sign in" action, used instead of the sign-in screen when set. */
	interface OnCCPLogoutListener {
		/**
		 * Takes no arguments; the host decides how to send the user to sign in.
		 */
		void OnCCPLogout();
	}
}
