/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension;

import com.obvezo.core.extension.feature.InputDataModelProvider;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;

public interface Feature {
    Interactor newInteractor(String id, InteractorListener listener);

    DataModel getOutputDataModel(DataModel inputDataModel, Properties properties);

    InputDataModelProvider getInputDataModelProvider();
}
