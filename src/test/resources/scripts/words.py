# A parser script read from the class path.
class WordParser:
    @staticmethod
    def count(text):
        return {"words": len(text.split())}
