/*
 * Ritter's editor kernel. The app drives it through ritter.gActions (config, control, docData, edit)
 * and reads every answer through encodeReturnValue; the kernel calls back through ritterNative
 * (onModify, vibrate, triggerSelectionUserGuide). The document lives in the article's manifest.json:
 * the content as HTML, the background, and the abstract the article cards show.
 */
(function () {
  var ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,";

  /** Any value as the string Safe64Coder.decode reads: one group of 6-bit digits per UTF-16 unit. */
  window.encodeReturnValue = function (value) {
    var text = (value === undefined || value === null) ? "" : String(value);
    var groups = [];
    for (var i = 0; i < text.length; i++) {
      var code = text.charCodeAt(i);
      var digits = "";
      do {
        digits = ALPHABET.charAt(code & 63) + digits;
        code >>= 6;
      } while (code > 0);
      groups.push(digits);
    }
    return groups.join("-");
  };

  var doc = document.getElementById("doc");
  var paper = document.getElementById("paper");
  var PADDING = 16;
  var BLOCK_TAGS = ["P", "H1", "H2", "H3", "H4", "BLOCKQUOTE", "DIV", "LI"];
  var manifest = {};
  var background = null;
  var assetsBasePath = "";
  var extraPadding = {};
  var ignoreExtraPadding = false;
  var savedRange = null;
  var pointerDown = false;
  var selectionGuideShown = false;

  document.execCommand("styleWithCSS", false, true);

  function callNative(name, arg) {
    var bridge = window.ritterNative;
    if (bridge && typeof bridge[name] === "function") {
      if (arg === undefined) bridge[name](); else bridge[name](arg);
    }
  }

  function modified() {
    callNative("onModify");
  }

  // ---------- layout ----------

  function applyPadding() {
    var extra = ignoreExtraPadding ? {} : extraPadding;
    ["top", "right", "bottom", "left"].forEach(function (side) {
      var name = "padding" + side.charAt(0).toUpperCase() + side.slice(1);
      paper.style[name] = (PADDING + (extra[side] || 0)) + "px";
    });
  }

  function assetUrl(name) {
    return assetsBasePath ? assetsBasePath.replace(/\/$/, "") + "/" + name : name;
  }

  function isColor(value) {
    return /^#[0-9a-fA-F]{3,8}$/.test(value);
  }

  function applyBackground() {
    document.body.style.background = "";
    if (background && isColor(background)) {
      document.body.style.background = background;
    } else if (background) {
      document.body.style.background = "url('" + assetUrl(background) + "') repeat";
    }
  }

  function refreshImages() {
    doc.querySelectorAll("img[data-res]").forEach(function (img) {
      img.src = assetUrl(img.getAttribute("data-res"));
    });
  }

  // ---------- blocks and selection ----------

  /** The paragraphs of the document: its top-level blocks, and the items of its lists. */
  function blocks() {
    var result = [];
    Array.prototype.forEach.call(doc.children, function (child) {
      if (child.tagName === "UL" || child.tagName === "OL") {
        Array.prototype.forEach.call(child.children, function (item) { result.push(item); });
      } else {
        result.push(child);
      }
    });
    return result;
  }

  function blockOf(node) {
    while (node && node !== doc) {
      if (node.nodeType === 1 && BLOCK_TAGS.indexOf(node.tagName) >= 0 &&
          (node.parentNode === doc || node.tagName === "LI")) {
        return node;
      }
      node = node.parentNode;
    }
    return null;
  }

  function inDoc(node) {
    return node && (node === doc || doc.contains(node));
  }

  document.addEventListener("selectionchange", function () {
    var selection = window.getSelection();
    if (selection.rangeCount && inDoc(selection.anchorNode)) {
      savedRange = selection.getRangeAt(0).cloneRange();
      if (!selection.isCollapsed && pointerDown && !selectionGuideShown) {
        selectionGuideShown = true;
        callNative("triggerSelectionUserGuide");
      }
    }
  });
  ["touchstart", "mousedown"].forEach(function (type) {
    document.addEventListener(type, function () { pointerDown = true; });
  });
  ["touchend", "touchcancel", "mouseup"].forEach(function (type) {
    document.addEventListener(type, function () { pointerDown = false; });
  });

  /** The selection inside the document; the last one, or the end of the document, if it left. */
  function currentRange() {
    var selection = window.getSelection();
    if (selection.rangeCount && inDoc(selection.getRangeAt(0).commonAncestorContainer)) {
      return selection.getRangeAt(0);
    }
    var range = savedRange;
    if (!range || !inDoc(range.commonAncestorContainer)) {
      range = document.createRange();
      range.selectNodeContents(doc.lastElementChild || doc);
      range.collapse(false);
    }
    selection.removeAllRanges();
    selection.addRange(range);
    return selection.getRangeAt(0);
  }

  function selectedBlocks() {
    var range = currentRange();
    var all = blocks();
    var chosen = all.filter(function (block) { return range.intersectsNode(block); });
    if (!chosen.length) {
      var block = blockOf(range.startContainer);
      if (block) chosen.push(block);
    }
    return chosen;
  }

  /**
   * The image right before a collapsed caret: in the caret's paragraph with no text between, or ending
   * the paragraph before when the caret is at the start of its own. Chromium's delete neither removes a
   * block image there nor moves past it.
   */
  function imageBeforeCaret(range) {
    var block = blockOf(range.startContainer);
    if (!range.collapsed || !block) return null;
    var head = document.createRange();
    head.setStart(block, 0);
    head.setEnd(range.startContainer, range.startOffset);
    var images = Array.prototype.filter.call(block.querySelectorAll("img"), function (img) {
      return head.intersectsNode(img);
    });
    if (!images.length && !head.toString()) {
      var all = blocks();
      block = all[all.indexOf(block) - 1];
      if (!block) return null;
      images = block.querySelectorAll("img");
      head.selectNodeContents(block);
    }
    var image = images[images.length - 1];
    if (!image) return null;
    head.setStartAfter(image);
    return head.toString() ? null : image;
  }

  function select(node) {
    var range = document.createRange();
    range.selectNodeContents(node);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
  }

  /**
   * Wraps the selected text of each paragraph in a span with the style (an empty value resets it);
   * the same style is taken off the spans inside.
   */
  function styleText(property, value) {
    var range = currentRange();
    if (range.collapsed) return;
    var last = null;
    selectedBlocks().forEach(function (block) {
      var part = document.createRange();
      part.selectNodeContents(block);
      if (block.contains(range.startContainer)) part.setStart(range.startContainer, range.startOffset);
      if (block.contains(range.endContainer)) part.setEnd(range.endContainer, range.endOffset);
      if (part.collapsed) return;
      var span = document.createElement("span");
      var contents = part.extractContents();
      contents.querySelectorAll("span").forEach(function (inner) { inner.style[property] = ""; });
      span.appendChild(contents);
      span.style[property] = value;
      part.insertNode(span);
      last = span;
    });
    if (last) select(last);
  }

  function wrapText(tagName, attributes) {
    var range = currentRange();
    if (range.collapsed) return;
    var element = document.createElement(tagName);
    Object.keys(attributes).forEach(function (name) { element.setAttribute(name, attributes[name]); });
    element.appendChild(range.extractContents());
    range.insertNode(element);
    select(element);
  }

  function unwrapAll(selector) {
    var range = currentRange();
    doc.querySelectorAll(selector).forEach(function (element) {
      if (range.intersectsNode(element)) {
        while (element.firstChild) element.parentNode.insertBefore(element.firstChild, element);
        element.parentNode.removeChild(element);
      }
    });
  }

  function currentFontSize() {
    var range = currentRange();
    var node = range.startContainer.nodeType === 1 ? range.startContainer : range.startContainer.parentNode;
    return parseFloat(window.getComputedStyle(node).fontSize) || 17;
  }

  /** A relative step such as "+0.3" added to the current value, or an absolute value; null resets. */
  function stepped(current, change, minimum) {
    if (change === null || change === undefined || change === "") return null;
    var text = String(change);
    var next = /^[+-]/.test(text) ? current + parseFloat(text) : parseFloat(text);
    return Math.max(minimum, Math.round(next * 100) / 100);
  }

  function em(value, fallback) {
    var number = parseFloat(value);
    return isNaN(number) ? fallback : number;
  }

  function renameBlock(block, tagName) {
    if (block.tagName === tagName) return block;
    var replacement = document.createElement(tagName);
    Array.prototype.forEach.call(block.attributes, function (attribute) {
      replacement.setAttribute(attribute.name, attribute.value);
    });
    while (block.firstChild) replacement.appendChild(block.firstChild);
    block.parentNode.replaceChild(replacement, block);
    return replacement;
  }

  /** Takes list items out of their lists as paragraphs, splitting a list where needed. */
  function unlist(items) {
    return items.map(function (item) {
      if (item.tagName !== "LI") return item;
      var list = item.parentNode;
      var after = Array.prototype.slice.call(list.children, Array.prototype.indexOf.call(list.children, item) + 1);
      var paragraph = renameBlock(item, "P");
      list.parentNode.insertBefore(paragraph, list.nextSibling);
      if (after.length) {
        var rest = list.cloneNode(false);
        after.forEach(function (next) { rest.appendChild(next); });
        paragraph.parentNode.insertBefore(rest, paragraph.nextSibling);
      }
      if (!list.children.length) list.parentNode.removeChild(list);
      return paragraph;
    });
  }

  function textOf(block) {
    return block.textContent.replace(/\u00a0/g, " ");
  }

  function plainText() {
    return blocks().map(textOf).join("\n").replace(/\n+$/, "");
  }

  function serialize() {
    var copy = doc.cloneNode(true);
    copy.querySelectorAll("img[data-res]").forEach(function (img) { img.removeAttribute("src"); });
    return copy.innerHTML;
  }

  function edit(change) {
    return function () {
      var result = change.apply(null, arguments);
      modified();
      return result;
    };
  }

  // ---------- the actions ----------

  var config = {
    setExtraPadding: function (options) {
      extraPadding = options || {};
      applyPadding();
    },
    setIgnoreExtraPadding: function (ignore) {
      ignoreExtraPadding = !!ignore;
      applyPadding();
    },
    setMode: function (mode) {
      var editing = mode === "edit";
      doc.contentEditable = editing ? "true" : "false";
      if (editing) {
        doc.focus();
        currentRange();
      } else {
        doc.blur();
      }
    },
    setAssetsBasePath: function (path) {
      assetsBasePath = path || "";
      refreshImages();
      applyBackground();
    }
  };

  var control = {
    setExtraFnPannelVisibility: function (visible) {
      document.body.classList.toggle("with-fn-pannel", !!visible);
    },
    getScrollY: function () {
      return window.scrollY;
    },
    scrollTo: function (x, y) {
      window.scrollTo(x, y);
    },
    scrollToCursor: function () {
      var rect = currentRange().getBoundingClientRect();
      var bottom = window.innerHeight * (document.body.classList.contains("with-fn-pannel") ? 0.5 : 0.9);
      if (rect.bottom > bottom || rect.top < 0) {
        window.scrollBy(0, rect.top - window.innerHeight / 3);
      }
    }
  };

  var docData = {
    loadData: function (data) {
      manifest = data || {};
      doc.innerHTML = manifest.content || "<p><br></p>";
      background = manifest.background || null;
      savedRange = null;
      refreshImages();
      applyBackground();
      window.scrollTo(0, 0);
    },
    getData: function () {
      var data = JSON.parse(JSON.stringify(manifest));
      data.content = serialize();
      if (background) data.background = background; else delete data.background;
      data.abstract = data.abstract || {};
      data.abstract.description = plainText().replace(/\s+/g, " ").trim().slice(0, 120);
      return data;
    },
    getTXT: function () {
      return plainText();
    },
    getWordCount: function () {
      var text = plainText();
      var CHINESE = /[\u3400-\u9fff\uf900-\ufaff]/g;
      var ENGLISH = /[A-Za-z]+(?:'[A-Za-z]+)*/g;
      var rest = text.replace(CHINESE, " ").replace(ENGLISH, " ");
      var count = {
        chinese: (text.match(CHINESE) || []).length,
        english: (text.match(ENGLISH) || []).length,
        other: (rest.match(/[^\s\p{P}\p{S}]+/gu) || []).length,
        symbol: (rest.match(/[\p{P}\p{S}]/gu) || []).length,
        paragraph: blocks().filter(function (block) {
          return textOf(block).trim().length > 0 || block.querySelector("img");
        }).length,
        imgs: doc.querySelectorAll("img").length
      };
      count.total = count.chinese + count.english + count.other + count.symbol;
      return count;
    },
    getImageCount: function () {
      return doc.querySelectorAll("img").length;
    },
    getLinkingResourceList: function () {
      var names = [];
      doc.querySelectorAll("img[data-res]").forEach(function (img) { names.push(img.getAttribute("data-res")); });
      if (background && !isColor(background)) names.push(background);
      if (manifest.cover) names.push(manifest.cover);
      return names.filter(function (name, index) { return names.indexOf(name) === index; });
    }
  };

  var editActions = {
    insertResource: edit(function (type, name) {
      if (type !== "img") return;
      var image = document.createElement("img");
      image.setAttribute("data-res", name);
      image.src = assetUrl(name);
      var paragraph = document.createElement("p");
      paragraph.appendChild(image);
      var block = blockOf(currentRange().startContainer);
      var top = block && block.tagName === "LI" ? block.parentNode : block;
      if (top) doc.insertBefore(paragraph, top.nextSibling); else doc.appendChild(paragraph);
      var after = document.createElement("p");
      after.appendChild(document.createElement("br"));
      doc.insertBefore(after, paragraph.nextSibling);
      var range = document.createRange();
      range.setStart(after, 0);
      window.getSelection().removeAllRanges();
      window.getSelection().addRange(range);
    }),
    delete: edit(function () {
      var range = currentRange();
      var image = imageBeforeCaret(range);
      if (!image) {
        document.execCommand("delete");
        return;
      }
      var line = blockOf(image);
      image.parentNode.removeChild(image);
      if (line !== blockOf(range.startContainer) && !line.textContent && !line.querySelector("img")) {
        line.parentNode.removeChild(line);
      }
    }),
    setBackground: edit(function (value) {
      background = (value && value !== "null") ? value : null;
      applyBackground();
    }),
    toggleParagraphFormat: edit(function (format) {
      var type = format && format.attrs && format.attrs["quote-type"];
      var chosen = selectedBlocks();
      var all = chosen.every(function (block) { return block.getAttribute("data-quote-type") === type; });
      chosen.forEach(function (block) {
        if (all || !type) block.removeAttribute("data-quote-type");
        else block.setAttribute("data-quote-type", type);
      });
      callNative("vibrate", 10);
    }),
    formatParagraphByType: edit(function (type) {
      var chosen = selectedBlocks();
      if (type === "ul" || type === "ol" || type === "todo") {
        var listTag = type === "ol" ? "OL" : "UL";
        var already = chosen.every(function (block) {
          var list = block.parentNode;
          return block.tagName === "LI" && list.tagName === listTag && list.classList.contains("todo") === (type === "todo");
        });
        chosen = unlist(chosen);
        if (already) return;
        var list = document.createElement(listTag);
        if (type === "todo") list.className = "todo";
        chosen[0].parentNode.insertBefore(list, chosen[0]);
        chosen.forEach(function (block) { list.appendChild(renameBlock(block, "LI")); });
      } else {
        unlist(chosen).forEach(function (block) { renameBlock(block, type.toUpperCase()); });
      }
    }),
    formatParagraph: edit(function (format) {
      var style = (format && format.style) || {};
      selectedBlocks().forEach(function (block) {
        Object.keys(style).forEach(function (name) { block.style[name] = style[name] || ""; });
      });
    }),
    formatText: edit(function (format) {
      format = format || {};
      if ("textLabel" in format) {
        unwrapAll("mark");
        if (format.textLabel) wrapText("mark", {"data-label": String(format.textLabel)});
      }
      if ("fontName" in format) styleText("fontFamily", format.fontName ? "'" + format.fontName + "'" : "");
      if ("fontColor" in format) styleText("color", format.fontColor || "");
      if ("backColor" in format) {
        styleText("backgroundColor", format.backColor && format.backColor !== "null" ? format.backColor : "");
      }
    }),
    setFontSize: edit(function (size) {
      var next = stepped(currentFontSize(), size, 8);
      styleText("fontSize", next === null ? "" : next + "px");
    }),
    toggleTextFormat: edit(function (format) {
      var commands = {bold: "bold", italic: "italic", underline: "underline", strikethrough: "strikeThrough",
        textSup: "superscript", textSub: "subscript"};
      currentRange();
      if (commands[format]) {
        document.execCommand(commands[format]);
      } else if (format === "overline") {
        var range = currentRange();
        var node = range.startContainer.nodeType === 1 ? range.startContainer : range.startContainer.parentNode;
        var on = window.getComputedStyle(node).textDecorationLine.indexOf("overline") >= 0;
        styleText("textDecoration", on ? "" : "overline");
      }
      callNative("vibrate", 10);
    }),
    textIndent: edit(function (change) {
      selectedBlocks().forEach(function (block) {
        var next = stepped(em(block.style.textIndent, 0), change, 0);
        block.style.textIndent = next ? next + "em" : "";
      });
    }),
    setParagraphMargin: edit(function (margins) {
      var defaults = {top: 0.3, bottom: 0.3, left: 0, right: 0};
      Object.keys(margins || {}).forEach(function (side) {
        var name = "margin" + side.charAt(0).toUpperCase() + side.slice(1);
        selectedBlocks().forEach(function (block) {
          var next = stepped(em(block.style[name], defaults[side]), margins[side], 0);
          block.style[name] = next === null ? "" : next + "em";
        });
      });
    }),
    setLetterSpacing: edit(function (change) {
      selectedBlocks().forEach(function (block) {
        var next = stepped(em(block.style.letterSpacing, 0), change, -2);
        block.style.letterSpacing = next === null ? "" : next + "px";
      });
    }),
    setLineHeight: edit(function (change) {
      selectedBlocks().forEach(function (block) {
        var next = stepped(em(block.style.lineHeight, 1.7), change, 1);
        block.style.lineHeight = next === null ? "" : String(next);
      });
    }),
    resetParagraphSpacing: edit(function () {
      selectedBlocks().forEach(function (block) {
        ["marginTop", "marginBottom", "marginLeft", "marginRight", "letterSpacing", "lineHeight", "textIndent"]
          .forEach(function (name) { block.style[name] = ""; });
      });
    })
  };

  doc.addEventListener("input", modified);

  window.ritter = {gActions: {config: config, control: control, docData: docData, edit: editActions}};
  applyPadding();
})();
