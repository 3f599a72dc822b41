package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.nodes.StageView

/**
 * The [StageView] used by the editor.
 */
class EditStageView(stage: Stage) : StageView(stage)
