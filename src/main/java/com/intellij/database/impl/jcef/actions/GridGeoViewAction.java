/*
 * Adds an IDE action that opens a geographic viewer for the current data grid, and a nested action
 * that closes it. Both update on a background thread. The open action is hidden without a grid and
 * project, and disabled with a tooltip when the embedded browser (JCEF) is unsupported. Otherwise
 * it is enabled only if the grid has columns the viewer can use, a check cached per grid and
 * recomputed when the grid's column model changes. Running it without JCEF shows a dialog instead
 * of the viewer.
 */
package com.intellij.database.impl.jcef.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GeoViewer;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.impl.jcef.datagrid.GeoViewerContent;
import com.intellij.database.run.ui.ColumnModelModification;
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;

public class GridGeoViewAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    Project project = e.getProject();
    if (grid == null || project == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    // From here on the action stays visible, so a disabled state and its explanatory tooltip can
    // be seen rather than the action simply vanishing.
    e.getPresentation().setVisible(true);

    if (!JBCefApp.isSupported()) {
      e.getPresentation().setEnabled(false);
      e.getPresentation().putClientProperty(ActionUtil.TOOLTIP_TEXT,
                                            DatabaseBundle.message("tooltip.geo.viewer.requires.jcef"));
      return;
    }
    // Resets the tooltip so the JCEF warning set by the branch above is not shown once JCEF is
    // supported.
    e.getPresentation().putClientProperty(ActionUtil.TOOLTIP_TEXT, null);

    // Cached on the grid so the column scan is not repeated on every update; the provider below
    // decides when the cached result goes stale.
    boolean enabled = CachedValuesManager.getManager(project).getCachedValue(grid, getCacheValueProvider(grid));
    e.getPresentation().setEnabled(enabled);
  }

  private static CachedValueProvider<Boolean> getCacheValueProvider(@NotNull DataGrid grid) {
    return () -> {
      // Grids that expose no column-model tracker get NEVER_CHANGED, so their result is computed
      // once and then kept.
      ModificationTracker columnModificationTracker = grid instanceof ColumnModelModification cmm
                                                      ? cmm.getColumnModelModificationTracker()
                                                      : ModificationTracker.NEVER_CHANGED;
      return CachedValueProvider.Result.<Boolean>create(
        GeoViewer.hasApplicableColumns(grid),
        columnModificationTracker);
    };
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Without JCEF the viewer is not shown; the user is given a dialog instead.
    if (!JBCefApp.isSupported()) {
      suggestEnablingJCef(e);
      return;
    }
    GeoViewerContent.show(e);
  }

  private static void suggestEnablingJCef(@NotNull AnActionEvent e) {
    // Outside DataGrip only a warning is shown; only DataGrip offers to switch JCEF on.
    if (!PlatformUtils.isDataGrip()) {
      Messages.showWarningDialog(
        e.getProject(),
        DatabaseBundle.message("jcef.not.available"),
        DatabaseBundle.message("jcef.not.available.text")
      );
      return;
    }

    int res = Messages.showYesNoDialog(
      e.getProject(),
      DatabaseBundle.message("enable.jcef.message"),
      DatabaseBundle.message("enable.jcef"),
      DatabaseBundle.message("enable.jcef"),
      Messages.getCancelButton(),
      Messages.getWarningIcon()
    );
    // The registry flag is set and a restart is suggested; choosing cancel leaves the registry
    // unchanged.
    if (res == Messages.YES) {
      Registry.get("ide.browser.jcef.enabled").setValue(true);
      RegistryBooleanOptionDescriptor.suggestRestart(null);
    }
  }

  /**
   * Hidden without JCEF; otherwise visible and enabled only while a viewer content is found for
   * the event's log view.
   */
  public static class GridGeoViewCloseAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      if (!JBCefApp.isSupported()) {
        e.getPresentation().setEnabledAndVisible(false);
        return;
      }
      Content viewer = GeoViewerContent.getViewer(GeoViewerContent.getLogView(e));
      e.getPresentation().setEnabledAndVisible(viewer != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      GeoViewerContent.close(e);
    }
  }
}
