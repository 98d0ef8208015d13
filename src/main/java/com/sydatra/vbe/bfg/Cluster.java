/*
 * Package-private subclass of Composite that adds only a public no-argument constructor.
 */
package com.sydatra.vbe.bfg;

class Cluster extends Composite {
	public Cluster() {
		super();
	}
}
