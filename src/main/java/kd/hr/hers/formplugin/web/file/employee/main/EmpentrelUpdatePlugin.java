/*
 * After data is bound, the probation field is enabled and probationunit shown when isprobation is
 * true; otherwise the field is disabled, reset to 0, and probationunit hidden.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class EmpentrelUpdatePlugin extends HRDataBaseEdit {

   private static final String ISPROBATION = "isprobation";
   private static final String PROBATION = "probation";

   @Override
   public void afterBindData(EventObject e) {
      super.afterBindData(e);
      isProbation();
   }

   private void isProbation() {
      Boolean isprobation = (Boolean) this.getModel().getValue(ISPROBATION);
      // A null isprobation value throws here when unboxed.
      if (!isprobation) {
         this.getView().setEnable(Boolean.FALSE, PROBATION);
         this.getView().getModel().setValue(PROBATION, 0);
         this.getView().setVisible(Boolean.FALSE, "probationunit");
      } else {
         this.getView().setEnable(Boolean.TRUE, PROBATION);
         this.getView().setVisible(Boolean.TRUE, "probationunit");
      }
   }
}
