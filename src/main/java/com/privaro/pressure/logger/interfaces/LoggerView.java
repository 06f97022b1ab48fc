/*
 * Logger view contract that adds nothing to BaseView beyond its own type.
 */
package com.privaro.pressure.logger.interfaces;

import com.privaro.pressure.base.interfaces.BaseView;

public interface LoggerView extends BaseView {

}
