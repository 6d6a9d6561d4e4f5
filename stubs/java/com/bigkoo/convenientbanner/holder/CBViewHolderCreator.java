// Stand-in for ConvenientBanner's CBViewHolderCreator: a small working replacement written for this app's calls.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
