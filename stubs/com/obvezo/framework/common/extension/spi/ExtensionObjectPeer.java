/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.interaction.Interactor;

public interface ExtensionObjectPeer {
    void initExtensionObject(ExtensionObject extensionObject, Properties credentials, ExtensionObjectContext context);

    void disposeExtensionObject();

    void onExtensionObjectEvent(ExtensionObjectEvent event);

    Interactor getInteractor(InteractorListener listener);

    void disposeInteractor(InteractorListener listener);
}
