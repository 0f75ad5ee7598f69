/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.extension.specification;

public enum ArrowButtonOrientation { left, right, down }
