/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension.interaction;

import com.obvezo.framework.common.core.Properties;

public interface Interactor {
    void initInteractor() throws Exception;

    void disposeInteractor() throws Exception;

    Properties getInteractorProperties(Properties properties) throws Exception;

    byte[] request(String name, Properties properties, byte[] content) throws Exception;
}
